/*
 * Shows one case's detail. It needs both the case id and case code extras and requests the detail
 * with them. From the parsed response it fills the time, the text and a WebView showing an HTML
 * list of images. Without both extras it shows a toast and closes. The shared layout's edit button
 * is hidden here.
 */
package com.velnevio.conbio.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.DiaryDetailBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.DateTimeUtils;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.utils.WebViewUtils;

/**
 * 案例详情
 */
public class CaseDetailActivity extends BaseHeadActivity {
	@ViewInject(R.id.tv_diary_edit)
	private TextView mTvEdit;
	
	@ViewInject(R.id.tv_diary_time)
	private TextView mTvTime;
	
	@ViewInject(R.id.tv_diary_content)
	private TextView mTvContent;
	
	@ViewInject(R.id.wb_diary)
	private WebView mWvDiary;
	
	public static final String EXTRA_CASE_ID = "extra_case_id";
	public static final String EXTRA_CASE_CODE = "extra_case_code";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_detail);
		ViewUtils.inject(this);
		showTitle("案例详情");
		
		getIntentData();
		initView();
	}
	
	private void initView() {
		mTvEdit.setVisibility(View.GONE);
		WebViewUtils.initWebView(mWvDiary);
	}
	
	private void getIntentData() {
		if(getIntent().hasExtra(EXTRA_CASE_ID) && getIntent().hasExtra(EXTRA_CASE_CODE)) {
			// Bundle.getInt returns 0 when the extra is not an int.
			Integer id = getIntent().getExtras().getInt(EXTRA_CASE_ID);
			String code = getIntent().getExtras().getString(EXTRA_CASE_CODE);
			ApiRequest.caseDetail(mContext, id, code, new JsonHttpHandler(mContext) {
				@Override
				public void onDo(String data) {
					super.onDo(data);
					
					// Gson maps the response's data text onto DiaryDetailBean. Its images become
					// HTML that is loaded as UTF-8 text/html with no base URL.
					DiaryDetailBean bean = new Gson().fromJson(data, DiaryDetailBean.class);
					mTvTime.setText("发布于：" + DateTimeUtils.dateToString(bean.time));
					mTvContent.setText(bean.content);
					
					String html = WebViewUtils.setHtmlImage(bean.images);
					mWvDiary.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				}
			});
		} else {
			ToastHelper.ShowToast("传递数据出错", mContext);
			finish();
		}
	}
}
