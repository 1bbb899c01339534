/*
 * Shows one hospital's details. The hospital id from the intent drives a detail request, and the
 * reply fills the logo, name, phone, address and an HTML description rendered in the WebView.
 * Without an id only an error toast is shown and the screen stays open with empty views.
 */
package com.velnevio.conbio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.HospitalDetailBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.utils.WebViewUtils;

/**
 * 医院简介详情
 */
public class HospitalDetailActivity extends BaseHeadActivity {

    /**
     * Intent key for the hospital id, set by HospitalListActivity when a row is tapped.
     */
    public static final String EXTRA_HOSPITAL_ID = "extra_hospital_id";
    @ViewInject(R.id.v_hospital_logo)
    private View mVLogo;
    @ViewInject(R.id.tv_hospital_name)
    private TextView mTvName;
    @ViewInject(R.id.wv_hospital)
    private WebView mWvHospital;
    @ViewInject(R.id.tv_hospital_mobile)
    private TextView mTvMobile;
    @ViewInject(R.id.tv_hospital_address)
    private TextView mTvAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_detail);
        ViewUtils.inject(this);
        showTitle("医院简介");
        getIntentData();
        WebViewUtils.setWebView(mWvHospital);
    }

    /**
     * 获得intent中的数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // 返回布尔值，true表示intent包含数据，false没包含
        if (intent.hasExtra(EXTRA_HOSPITAL_ID)) {
            // 获得医院id
            Integer id = intent.getExtras().getInt(EXTRA_HOSPITAL_ID);
            // 接口请求
            ApiRequest.hospitalDetail(mContext, id, new DetailHttpHandler(mContext));
        } else {
            // Without an id no request is made and the activity is not finished.
            ToastHelper.ShowToast("传递数据出错", mContext);
        }
    }

    /**
     * 接口请求返回
     */
    private class DetailHttpHandler extends JsonHttpHandler {

        public DetailHttpHandler(Context mContext) {
            super(mContext);
        }

        @Override
        public void onDo(String json) {
            // BitmapUtils loads the logo from its URL into a plain View; the description goes
            // through WebViewUtils.getHtmlData and is loaded as UTF-8 HTML with a null base URL.
            super.onDo(json);
            // gson解析json数据
            HospitalDetailBean bean = new Gson().fromJson(json, HospitalDetailBean.class);
            // 创建图片加载类，通过url加载图片，设置背景
            new BitmapUtils(mContext).display(mVLogo, bean.hospitalLogo);
            // 创建HTML内容，设置webView
            mWvHospital.loadDataWithBaseURL(null, WebViewUtils.getHtmlData(bean.hospitalDescription), "text/html", "utf-8", null);
            // 设置医院名称
            mTvName.setText(bean.hospitalName);
            // 设置医院电话
            mTvMobile.setText(bean.hospitalMobile);
            // 设置医院地址
            mTvAddress.setText(bean.hospitalAddress);
        }
    }
}
