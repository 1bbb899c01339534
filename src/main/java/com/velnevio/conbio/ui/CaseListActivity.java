/*
 * Lists the cases of one expert page by page. The first page is requested in onCreate, and each
 * pull from the bottom asks for the page after the last one received. One ListHttpHandler is
 * shared by all requests: it hands each page to the adapter, records the page number the server
 * returned and turns pulling off once the last page has arrived. Clicking a row opens the case
 * detail with its id and code.
 */
package com.velnevio.conbio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.CaseAdapter;
import com.velnevio.conbio.bean.CaseListBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.ToastHelper;

/**
 * 案例列表
 */
public class CaseListActivity extends BaseHeadActivity {
	@ViewInject(R.id.lv_case_list)
	private PullToRefreshListView mLvCase;

	private CaseAdapter adapter;
	/**
	 * pageNo tracks the last page the server confirmed, not the page that was asked for, so a
	 * failed request leaves it unchanged and the next pull asks for the same page again.
	 */
	private int pageNo = 1, pageSize = 8;
	private ListHttpHandler handler;
	
	private Integer id;

	public static final String EXTRA_EXPRT_ID = "extra_exprt_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_list);
		ViewUtils.inject(this);

		showTitle("案例列表");
		// Created before getIntentData because that method sends the first request with it.
		handler = new ListHttpHandler(mContext);
		getIntentData();
		initView();
	}
	
	private void getIntentData() {
		if (getIntent().hasExtra(EXTRA_EXPRT_ID)) {
			id = getIntent().getExtras().getInt(EXTRA_EXPRT_ID);
			ApiRequest.caseList(mContext, id, pageNo, pageSize , handler);
		} else {
			// Without the extra no request is sent, id stays null, and the screen stays open with
			// no data.
			ToastHelper.ShowToast("传递数据出错", mContext);
		}
	}

	private void initView() {
		adapter = new CaseAdapter(mContext);
		mLvCase.setAdapter(adapter);

		mLvCase.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ILoadingLayout startLabels = mLvCase.getLoadingLayoutProxy();

		startLabels.setLastUpdatedLabel("");
		startLabels.setPullLabel("");
		startLabels.setRefreshingLabel("");
		startLabels.setReleaseLabel("");

		Drawable drawable = getResources().getDrawable(R.drawable.icon_loading);
		startLabels.setLoadingDrawable(drawable);

		mLvCase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				ApiRequest.caseList(mContext, id, pageNo + 1, pageSize , handler);
			}
		});
		mLvCase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, CaseDetailActivity.class);
				// The position is reduced by one to index the adapter, matching the leading row
				// that the pull-to-refresh list places before its data.
				intent.putExtra(CaseDetailActivity.EXTRA_CASE_ID, adapter.getItem(position - 1).diaryId);
				intent.putExtra(CaseDetailActivity.EXTRA_CASE_CODE, adapter.getItem(position - 1).diaryCode);
				startActivity(intent);
			}
		});
	}

	private class ListHttpHandler extends JsonHttpHandler {
		public ListHttpHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String data) {
			super.onDo(data);
			mLvCase.onRefreshComplete();

			CaseListBean beans = new Gson().fromJson(data, CaseListBean.class);
			if (beans == null) {
				System.out.println("转换出错");
			} else {
				// Example: with totalPage 3, a response for page 2 keeps pulling on, and a
				// response for page 3 disables it, which ends the paging.
				if (beans.pageNo < beans.totalPage) {
					mLvCase.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					mLvCase.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				adapter.setListData(beans.list);
				pageNo = beans.pageNo;
			}
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			mLvCase.onRefreshComplete();
			// Pulling is turned back on after a failure so the user can retry the same page.
			mLvCase.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}
}
