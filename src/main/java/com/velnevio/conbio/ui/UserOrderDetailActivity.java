/*
 * Shows the detail of the project behind an order. It reads the project id and order number from
 * the intent, fetches the project through ApiRequest.projectDetail, and fills in the image,
 * prices, title and HTML description when DetailHttpHandler receives the response. The pay button
 * passes the order number on to OrderSubmitActivity.
 */
package com.velnevio.conbio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.ProjectBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.utils.WebViewUtils;

public class UserOrderDetailActivity extends BaseHeadActivity {
	@ViewInject(R.id.iv_order_detail)
	private ImageView mIvOrder;

	@ViewInject(R.id.tv_project_money)
	private TextView mTvMoney;
	@ViewInject(R.id.tv_after_money)
	private TextView mTvAfterMoney;
	@ViewInject(R.id.tv_all_money)
	private TextView mTvAllMoney;

	@ViewInject(R.id.wv_project_description)
	private WebView mWvProject;

	/**
	 * Only passed on to OrderSubmitActivity; it is null if the intent lacks extra_order_no.
	 */
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_order_detail);
		ViewUtils.inject(this);
		showTitle("手术丰唇");

		getIntentData();
		initView();
	}

	private void getIntentData() {
		// Without a project id the screen shows a toast and closes; the order number is read
		// without any check.
		if (getIntent().hasExtra("extra_project_id")) {
			Integer id = getIntent().getExtras().getInt("extra_project_id");
			orderNo = getIntent().getExtras().getString("extra_order_no");
			ApiRequest.projectDetail(mContext, id, new DetailHttpHandler(mContext));
		} else {
			ToastHelper.ShowToast("传递数据出错", mContext);
			finish();
		}
	}

	private void initView() {
		// Makes the image square, with both sides equal to size.x.
		Point size = MyApplication.getSize();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size.x, size.x);
		mIvOrder.setLayoutParams(params);
	}

	@OnClick(R.id.btn_order_pay)
	private void onOrderPay(View view) {
		Intent intent = new Intent(mContext, OrderSubmitActivity.class);
		intent.putExtra("extra_order_no", orderNo);
		mContext.startActivity(intent);
	}

	private class DetailHttpHandler extends JsonHttpHandler {

		public DetailHttpHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			ProjectBean project = new Gson().fromJson(response, ProjectBean.class);
			// If the response cannot be parsed, a toast is shown and the screen closes.
			if (project == null) {
				ToastHelper.ShowToast("数据格式错误", mContext);
				finish();
				return;
			}
			// Replaces the fixed title set in onCreate with the project's name.
			showTitle(project.projectName);

			BitmapUtils bitmap = new BitmapUtils(mContext);
			bitmap.display(mIvOrder, project.projectImage);

			mTvMoney.setText("¥" + project.reservation);
			mTvAfterMoney.setText("¥" + project.afterMoney);
			mTvAllMoney.setText("¥" + project.reservation);

			WebViewUtils.initWebView(mWvProject);
			// The HTML built by getHtmlData is loaded with no base URL.
			mWvProject.loadDataWithBaseURL(null, WebViewUtils.getHtmlData(project.projectDescription), "text/html",
					"utf-8", null);
		}
	}
}
