/*
 * Pays an order through Alipay: it asks the server via ApiRequest.alipaySubmit for the order
 * string, hands that to PayTask.pay on a new thread, and reports the outcome on the UI thread.
 */
package com.velnevio.conbio.utils;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.ui.UserOrderActivity;

/**
 * 支付宝支付
 */
public class AlipayUtils {

	private Activity mActivity;

	public AlipayUtils(Activity activity) {
		this.mActivity = activity;
	}

	/***
	 * 1.从服务器获取签名后的订单信息 2.子线程调起支付宝 3.主线程显示结果
	 * **/
	public void alipay(String orderNo) {
		ApiRequest.alipaySubmit(mActivity, orderNo, new JsonHttpHandler(mActivity) {
			@Override
			public void onDo(final String orderInfo) {
				super.onDo(orderInfo);
				// PayTask.pay waits until the payment finishes, so it runs on its own thread and
				// the result is posted back with runOnUiThread.
				new Thread() {
					@Override
					public void run() {
						// 结果格式：resultStatus={9000};memo={...};result={...}
						final String result = new PayTask(mActivity).pay(orderInfo, true);
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Status 9000 toasts success and opens UserOrderActivity, 6001
								// reports a cancel, and any other result reports a failure.
								if (result.contains("resultStatus={9000}")) {
									ToastHelper.ShowToast("支付成功", mActivity);
									mActivity.startActivity(new Intent(mActivity, UserOrderActivity.class));
								} else if (result.contains("resultStatus={6001}")) {
									ToastHelper.ShowToast("取消支付", mActivity);
								} else {
									ToastHelper.ShowToast("支付失败", mActivity);
								}
							}
						});
					}
				}.start();
			}
		});
	}
}
