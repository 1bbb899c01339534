/*
 * Expert detail screen. It reads the expert id from the launching intent, fetches the details
 * through ApiRequest.exprtDetail, and fills the header views and a WebView from the parsed
 * ExprtDetailBean. If the id extra is missing, it shows an error toast and closes. The id is kept
 * in a field so that the case entry can open CaseListActivity for the same expert.
 */
package com.velnevio.conbio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.ExprtDetailBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.utils.WebViewUtils;

/**
 * 专家详情
 */
public class ProfessorDetailActivity extends BaseHeadActivity {
	@ViewInject(R.id.iv_exprt_image)
	private ImageView mIvExprt;
	@ViewInject(R.id.tv_exprt_name)
	private TextView mTvName;
	@ViewInject(R.id.tv_exprt_job)
	private TextView mTvJob;
	@ViewInject(R.id.tv_exprt_hos)
	private TextView mTvHos;
	@ViewInject(R.id.tv_exprt_good_at)
	private TextView mTvGoodAt;
	@ViewInject(R.id.wv_exprt_detail)
	private WebView mWvDetail;
	@ViewInject(R.id.tv_case_num)
	private TextView mTvCaseNum;

	/**
	 * Set only in getIntentData. It stays 0 when the extra is missing, but the activity is
	 * finished in that case.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_professor_detail);
		ViewUtils.inject(this);
		showTitle("专家详情");

		getIntentData();
	}

	private void getIntentData() {
		if (getIntent().hasExtra("extra_pro_id")) {
			id = getIntent().getExtras().getInt("extra_pro_id");
			ApiRequest.exprtDetail(mContext, id, new JsonHttpHandler(mContext) {
				@Override
				public void onDo(String response) {
					super.onDo(response);
					ExprtDetailBean bean = new Gson().fromJson(response, ExprtDetailBean.class);
					new BitmapUtils(mContext).display(mIvExprt, bean.image);
					mTvName.setText(bean.name);
					mTvJob.setText(bean.job);
					mTvHos.setText(bean.hospital);
					mTvGoodAt.setText("擅长：" + bean.goodAt);
					// caseNum is an int, and concatenating it with an empty string makes it text;
					// setText(int) would treat the number as a string resource id.
					mTvCaseNum.setText(bean.caseNum + "");

					WebViewUtils.initWebView(mWvDetail);
					// The detail HTML goes through WebViewUtils.getHtmlData and is loaded with no
					// base URL, after initWebView has set up the view.
					mWvDetail.loadDataWithBaseURL(null, WebViewUtils.getHtmlData(bean.detail), "text/html", "utf-8", null);
				}
			});
		} else {
			ToastHelper.ShowToast("传递数据出错", mContext);
			finish();
		}
	}

	@OnClick(R.id.ll_case)
	private void onCase(View view) {// 专家案例
		Intent intent = new Intent(mContext, CaseListActivity.class);
		intent.putExtra(CaseListActivity.EXTRA_EXPRT_ID, id);
		startActivity(intent);
	}
}
