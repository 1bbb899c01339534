/*
 * Project detail screen. It takes the project id from the intent and loads the project through
 * ApiRequest.projectDetail. When the answer arrives, it sets the title, image, prices and HTML
 * description, then records the visit in the browsing history. The raw response is kept in
 * sProject and passed unchanged to OrderEditActivity when a logged-in user taps to order; a user
 * who is not logged in is sent to login. The image is made square at screen width before the data
 * arrives.
 */
package com.velnevio.conbio.ui;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.ProjectBean;
import com.velnevio.conbio.bean.ProjectHistoryBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.AccountHelper;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.utils.WebViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目详情
 */
public class ProjectDetailActivity extends BaseHeadActivity {
	@ViewInject(R.id.iv_order_detail)
	private ImageView mIvProject;

	@ViewInject(R.id.tv_project_money)
	private TextView mTvMoney;
	@ViewInject(R.id.tv_after_money)
	private TextView mTvAfterMoney;
	@ViewInject(R.id.tv_all_money)
	private TextView mTvAllMoney;

	@ViewInject(R.id.wv_project_description)
	private WebView mWvProject;

	private String sProject;// 项目的json，预约时传递

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_order_detail);
		ViewUtils.inject(this);
		showTitle("项目详情");

		getIntentData();
		initView();
	}

	private void getIntentData() {
		if (getIntent().hasExtra("extra_project_id")) {
			int id = getIntent().getExtras().getInt("extra_project_id");
			ApiRequest.projectDetail(mContext, id, new JsonHttpHandler(mContext) {
				@Override
				public void onDo(String response) {
					super.onDo(response);
					// The unparsed text is kept so the order screen can parse the same JSON. Until
					// this answer arrives sProject is null, and a tap on order passes null.
					sProject = response;
					ProjectBean project = new Gson().fromJson(response, ProjectBean.class);
					showTitle(project.projectName);

					BitmapUtils bitmap = new BitmapUtils(mContext);
					bitmap.display(mIvProject, project.projectImage);

					mTvMoney.setText("¥" + project.reservation);
					mTvAfterMoney.setText("¥" + project.afterMoney);
					// The total line shows the reservation amount alone, not the reservation plus
					// afterMoney.
					mTvAllMoney.setText("¥" + project.reservation);

					WebViewUtils.initWebView(mWvProject);
					mWvProject.loadDataWithBaseURL(null, WebViewUtils.getHtmlData(project.projectDescription),
							"text/html", "utf-8", null);

					saveHistory(project);
				}
			});
		} else {
			ToastHelper.ShowToast("传递数据出错", mContext);
			finish();
		}
	}

	private void initView() {
		Point size = MyApplication.getSize();
		// Width and height both equal the screen width; for example, a 1080-pixel-wide screen
		// gives a 1080 by 1080 image.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size.x, size.x);
		mIvProject.setLayoutParams(params);
	}

	/**
	 * 记入我的足迹，最新的在最前，不重复
	 */
	private void saveHistory(ProjectBean project) {
		// History is a JSON list stored under "user_history". An empty stored string makes Gson
		// return null, which the next check replaces with an empty list.
		List<ProjectHistoryBean> list = new Gson().fromJson(MyApplication.get("user_history", ""),
				new TypeToken<List<ProjectHistoryBean>>() {
				}.getType());
		if (list == null) {
			list = new ArrayList<ProjectHistoryBean>();
		}
		for (int i = 0; i < list.size(); i++) {
			// At most one older entry with this id is removed, and the new entry then goes to
			// index 0. For example, ids [5, 3, 8] become [3, 5, 8] after viewing project 3.
			if (list.get(i).id == project.id) {
				list.remove(i);
				break;
			}
		}
		ProjectHistoryBean history = new ProjectHistoryBean();
		history.id = project.id;
		history.image = project.projectImage;
		history.name = project.projectName;
		history.money = project.reservation;
		list.add(0, history);
		// The list is saved with no size limit, so it grows by one entry for each distinct project
		// viewed.
		MyApplication.set("user_history", new Gson().toJson(list));
	}

	@OnClick(R.id.btn_order_pay)
	private void onOrderPay(View view) {
		if (AccountHelper.isLogin()) {
			Intent intent = new Intent(mContext, OrderEditActivity.class);
			intent.putExtra("extra_project_data", sProject);
			startActivity(intent);
		} else {
			startActivity(new Intent(mContext, LoginActivity.class));
		}
	}
}
