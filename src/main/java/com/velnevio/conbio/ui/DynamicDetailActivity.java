/*
 * Fetches one dynamic entry by the id passed in the intent and shows its title, date and HTML
 * description. getIntentData starts the request, and the inner DetailHttpHandler parses the reply
 * with Gson into DynamicDetailBean and fills the three views. The WebView is configured in
 * onCreate right after the request is started, before any reply can arrive.
 */
package com.velnevio.conbio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.DynamicDetailBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.utils.WebViewUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DynamicDetailActivity extends BaseHeadActivity {
	/**
	 * Callers must set this extra; without it only an error toast is shown.
	 */
	public static final String EXTRA_DYNAMIC_ID = "extra_dynamic_id";

	@ViewInject(R.id.tv_dynamic_title)
	private TextView mTvTitle;//动态标题
	@ViewInject(R.id.tv_dynamic_time)
	private TextView mTvTime;//动态时间
	@ViewInject(R.id.wv_dynamic)
	private WebView mWvDynamic;//动态内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_detail);
		ViewUtils.inject(this);
		showTitle("动态详情");
		getIntentData();
		WebViewUtils.setWebView(mWvDynamic);
	}

	// 获取intent中的数据
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra(EXTRA_DYNAMIC_ID)) {
			Integer id = intent.getExtras().getInt(EXTRA_DYNAMIC_ID);
			// The reply is handled by the inner DetailHttpHandler, which fills this activity's
			// views.
			ApiRequest.dynamicDetail(mContext, id, new DetailHttpHandler(mContext));
		} else {
			ToastHelper.ShowToast("传递数据出错", mContext);
		}
	}

	// 网络请求动态详情
	private class DetailHttpHandler extends JsonHttpHandler {

		public DetailHttpHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			DynamicDetailBean bean = new Gson().fromJson(response, DynamicDetailBean.class);
			mTvTitle.setText(bean.title);
			// DateFormat.format(Object) accepts a Date or a Number of epoch milliseconds, and the
			// result is shown as year-month-day with the China locale.
			mTvTime.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(bean.time));
			// The description is passed through WebViewUtils.getHtmlData first and loaded with no
			// base URL.
			mWvDynamic.loadDataWithBaseURL(null, WebViewUtils.getHtmlData(bean.description), "text/html", "utf-8", null);
		}
	}
}
