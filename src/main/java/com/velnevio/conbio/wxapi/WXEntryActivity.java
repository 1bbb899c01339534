/*
 * Receives WeChat SDK callbacks for the login flow. On success the returned code is broadcast
 * within this app under the WECHAT_CODE action and the activity closes. Refusal, cancel and other
 * error codes show a toast and close. Responses of any other type show a toast naming the type and
 * leave the activity open.
 */
package com.velnevio.conbio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velnevio.conbio.R;
import com.velnevio.conbio.utils.ToastHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * @ClassName: WXEntryActivity
 * @Description: 微信授权登录 回调结果
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private String AppID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);

        // Handles the intent that launched the activity; the SDK reports the result through onReq
        // or onResp on this object.
        api = WXAPIFactory.createWXAPI(this, AppID, true);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are ignored.
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // 1: response to a SendAuth request
        if (resp.getType() == 1) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    //拿到微信返回的code并广播出去
                    String code = ((SendAuth.Resp) resp).code;
                    Intent wechatIntent = new Intent("com.velnevio.conbio.action.WECHAT_CODE");
                    wechatIntent.putExtra("extra_wechat_code", code);
                    // setPackage limits delivery of the code to receivers in this app.
                    wechatIntent.setPackage(getPackageName());
                    sendBroadcast(wechatIntent);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastHelper.ShowToast("发送被拒绝", this);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastHelper.ShowToast("取消授权", this);
                    finish();
                    break;
                default:
                    ToastHelper.ShowToast("未知错误", this);
                    finish();
                    break;
            }
        } else {
            ToastHelper.ShowToast("错误类型" + resp.getType(), this);
        }
    }

    public class WechatCodeBean {
        public String access_token;
        public Integer expires_in;
        public String openid;
        public String refresh_token;
        public String scope;
        public String unionid;
    }
}
