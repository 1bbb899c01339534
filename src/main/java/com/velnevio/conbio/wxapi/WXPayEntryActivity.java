/*
 * Receives WeChat SDK callbacks for payment. A successful payment shows a toast and opens
 * UserOrderActivity before the activity closes. ERR_COMM, user cancel and other codes show a toast
 * and close. Responses of other types show a toast with the type and leave the activity open.
 */
package com.velnevio.conbio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velnevio.conbio.R;
import com.velnevio.conbio.ui.UserOrderActivity;
import com.velnevio.conbio.utils.ToastHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private String AppID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);

        // Only the launching intent is dispatched, since onNewIntent is not overridden here.
        api = WXAPIFactory.createWXAPI(this, AppID, true);
        api.handleIntent(getIntent(), this);
    }

    /**
     * Requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: response to a pay request
        if (resp.getType() == 5) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastHelper.ShowToast("支付成功", this);
                    // The order screen is started before finish, so the user lands on it after
                    // paying.
                    startActivity(new Intent(this, UserOrderActivity.class));
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    ToastHelper.ShowToast("签名错误", this);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastHelper.ShowToast("取消支付", this);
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
}
