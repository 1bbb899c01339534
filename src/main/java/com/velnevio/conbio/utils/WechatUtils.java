/*
 * Wraps the WeChat SDK for login and in-app payment. The constructor creates the API object and
 * registers the app id, which login and wechatPay then use to send requests. For payment, it first
 * asks the app's own server for signed order parameters for the order number. It then fills a
 * PayReq from that reply plus the fixed app and merchant ids and passes it to WeChat.
 */
package com.velnevio.conbio.utils;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.velnevio.conbio.bean.WechatSubmitBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatUtils {
    private static String AppID = "YOUR_WECHAT_APP_ID";
    private static String MchId = "YOUR_WECHAT_MCH_ID";

    private IWXAPI api;
    private Context context;

    public WechatUtils(Context context) {
        this.context = context;

        api = WXAPIFactory.createWXAPI(context, AppID, true);
        api.registerApp(AppID);
    }

    /***
     * 微信登录
     * **/
    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // OAuth state, sent with the request and returned with the auth response so the callback
        // can match the reply to this request.
        req.state = "com.velnevio.conbio";
        api.sendReq(req);
    }

    /***
     * 微信支付
     * <p>
     * <li>1.获取参数</li>
     * <li>2.配置参数</li>
     * <li>3.调起微信</li>
     * **/
    public void wechatPay(final View view, String orderNo) {
        // 点击支付按钮
        view.setEnabled(false);

        // The view stays disabled until the request succeeds or fails, which blocks repeat taps
        // that would start a second payment for the same order.
        ApiRequest.wechatSubmit(context, orderNo, new JsonHttpHandler(context) {
            public void onDo(String response) {
                super.onDo(response);

                // 支付参数
                WechatSubmitBean bean = new Gson().fromJson(response, WechatSubmitBean.class);

                // 配置参数
                PayReq reqPay = new PayReq();
                reqPay.appId = AppID; // 必填
                reqPay.partnerId = MchId; // 必填
                reqPay.prepayId = bean.prepayId; // 必填
                reqPay.nonceStr = bean.nonceStr; // 必填
                reqPay.timeStamp = bean.timeStamp; // 必填
                reqPay.packageValue = "Sign=WXPay"; // 固定
                reqPay.sign = bean.sign; // 必填

                view.setEnabled(true);

                // 调起微信支付
                api.sendReq(reqPay);
            }

            public void onFail(String msg) {
                super.onFail(msg);
                view.setEnabled(true);
            }
        });
    }
}
