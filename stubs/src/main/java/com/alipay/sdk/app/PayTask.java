// Stand-in for the Alipay SDK's PayTask, written from its caller utils/AlipayUtils.
// No Alipay app is here: pay answers "用户取消" (6001) unless a test has called setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile String sResultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** 测试钩子（仅供测试）：之后的 pay 以此状态回答，如 "9000" 支付成功 */
	public static void setResultStatus(String status) {
		sResultStatus = status;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = sResultStatus;
		boolean ok = "9000".equals(status);
		String memo = ok ? "支付成功" : "6001".equals(status) ? "用户取消" : "支付失败";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + (ok ? orderInfo : "") + "}";
	}
}
