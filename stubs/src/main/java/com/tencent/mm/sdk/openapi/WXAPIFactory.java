// Stand-in for the WeChat SDK's WXAPIFactory, written from the app's callers (see IWXAPI for what it answers).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// Always reports success, even though no WeChat app is present to register with.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false; // 没有微信可以接收
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// 微信把支付结果送回 WXPayEntryActivity，其余回答送回 WXEntryActivity
				boolean pay = handler.getClass().getSimpleName().equals("WXPayEntryActivity");
				final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, pay ? 5 : 1);
				BaseResp resp;
				if (type == 1) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
					resp = auth;
				} else {
					resp = new BaseResp() {
						@Override
						public int getType() {
							return type;
						}
					};
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				handler.onResp(resp);
				// Returns true and calls the handler for any intent, even one WeChat never sent,
				// whereas the real SDK returns false for such intents.
				return true;
			}
		};
	}
}
