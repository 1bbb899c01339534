// Stand-in for the WeChat SDK's IWXAPI, written from the app's callers. No WeChat app is here:
// sendReq reaches nobody; handleIntent answers from the intent's extras named below (a test builds such an intent).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** int：回答的类型，1 登录（SendAuth.Resp），5 支付；缺省时 WXPayEntryActivity 为 5，其余为 1 */
	String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	/** int：BaseResp.errCode；缺省为 ERR_USER_CANCEL（取消），绝不是 ERR_OK */
	String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	/** String：登录回答的 SendAuth.Resp.code */
	String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_code";

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
