/*
 * Loads one diary entry by the id passed in the intent, then shows its publish time, text and
 * images, with the images rendered as HTML in a WebView. The raw JSON reply is kept in data and
 * handed unchanged to EditDiaryActivity when the edit button is tapped. A receiver registered in
 * onCreate and unregistered in onDestroy closes this screen when a DIARY_EDIT broadcast arrives.
 */
package com.velnevio.conbio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.DiaryDetailBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.DateTimeUtils;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.utils.WebViewUtils;

// 假装日志详情
public class DiaryDetailActivity extends BaseHeadActivity {

	/**
	 * Callers put the diary id under this key; without it no request is made.
	 */
	public static final String EXTRA_DIARY_ID = "extra_diary_id";
	/**
	 * A user type of 0, which is also the default when the extra is absent, hides the edit button.
	 */
	public static final String EXTRA_USER_TYPE = "extra_user_type";

	@ViewInject(R.id.tv_diary_edit)
	private TextView mTvEdit;// 编辑按钮
	@ViewInject(R.id.tv_diary_time)
	private TextView mTvTime;// 日志时间
	@ViewInject(R.id.tv_diary_content)
	private TextView mTvContent;// 日志内容
	@ViewInject(R.id.wb_diary)
	private WebView mWvDiary;// 日志图片

	private String data;// 数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_detail);
		ViewUtils.inject(this);
		showTitle("日志内容");
		getIntentData();
		// The WebView is set up after the request has started, but before its asynchronous reply
		// can load HTML into it.
		WebViewUtils.initWebView(mWvDiary);
		IntentFilter filter = new IntentFilter("com.velnevio.conbio.action.DIARY_EDIT");
		// Must stay paired with the unregisterReceiver call in onDestroy, or the receiver outlives
		// the activity.
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	// 广播接收者
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.velnevio.conbio.action.DIARY_EDIT")) {
				finish();
			}
		}
	};
	// 获取数据
	private void getIntentData() {
		if (getIntent().hasExtra(EXTRA_DIARY_ID)) {
			int id = getIntent().getExtras().getInt(EXTRA_DIARY_ID);
			int type = getIntent().getIntExtra(EXTRA_USER_TYPE, 0);
			if(type == 0) {
				mTvEdit.setVisibility(View.GONE);
			}
			ApiRequest.diaryDetail(mContext, id, new JsonHttpHandler(mContext) {
				@Override
				public void onDo(String response) {
					super.onDo(response);
					// Until this reply arrives, data is null, and the edit screen would receive a
					// null extra.
					data = response;
					DiaryDetailBean bean = new Gson().fromJson(response, DiaryDetailBean.class);
					mTvTime.setText("发布于：" + DateTimeUtils.dateToString(bean.time));
					mTvContent.setText(bean.content);
					String html = WebViewUtils.setHtmlImage(bean.images);
					// A null base URL means the generated image HTML is loaded without any page
					// origin.
					mWvDiary.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				}
			});
		} else {
			ToastHelper.ShowToast("传递数据出错", mContext);
		}
	}

	@OnClick(R.id.tv_diary_edit)
	private void onDiaryEdit(View view) {// 编辑假装日志
		Intent intent = new Intent(mContext, EditDiaryActivity.class);
		// The edit screen gets the full JSON string and parses it itself.
		intent.putExtra("extra_diary_data", data);
		startActivity(intent);
	}
}
