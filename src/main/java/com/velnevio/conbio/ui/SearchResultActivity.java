/*
 * Shows paged search results for the keyword and type passed in by the search screen, in one of
 * two pull-to-refresh lists: projects for type 0, experts otherwise. The first page is requested
 * in getIntentData, and pulling from the end of the visible list asks for pageNo + 1 through the
 * same handler. Each handler's onDo records the page the server returned in the shared pageNo
 * field, passes that page's list to the adapter, enables or disables further loading and toggles
 * the empty-result view. Switching type in the popup replaces that list's adapter and handler and
 * starts again from page 1.
 */
package com.velnevio.conbio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.SearchProfessorAdapter;
import com.velnevio.conbio.adapter.SearchProjectAdapter;
import com.velnevio.conbio.bean.ExprtSearchBean;
import com.velnevio.conbio.bean.ProjectSearchBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends Activity {

	@ViewInject(R.id.tv_search)
	private TextView mTvSearch;
	@ViewInject(R.id.tv_search_type)
	private TextView mTvSearchType;

	@ViewInject(R.id.ll_search_none)
	private LinearLayout mLlNone;

	@ViewInject(R.id.lv_project_result)
	private PullToRefreshListView mLvProject;
	@ViewInject(R.id.lv_professor_result)
	private PullToRefreshListView mLvProfessor;

	private SearchProjectAdapter adapterProject;
	private SearchProfessorAdapter adapterProfessor;

	/**
	 * Set in onCreate before getIntentData, which needs it for the toast and the first request.
	 */
	private Context mContext; 

	/**
	 * Last page number reported by the server; pull-up loading requests the page after it.
	 */
	private int pageNo = 1;
	private int pageSize = 8;

	private String keyword;
	private int type;

	private PopupWindow typeWindow;

	/**
	 * Only the handler for the starting type is created in getIntentData; the other is created
	 * when changePage switches to that type.
	 */
	private ProjactHttpHandler proHandler;
	private ExprtHttpHandler expHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		ViewUtils.inject(this);

		mContext = this;

		getIntentData();
		initView();

		initPopupWindow();
	}

	private void getIntentData() {
		// A missing or empty keyword shows a toast and finishes the screen.
		keyword = getIntent().getStringExtra(SearchActivity.EXTRA_SEARCH_KEY);
		if (TextUtils.isEmpty(keyword)) {
			ToastHelper.ShowToast("传递数据出错", mContext);
			finish();
		}
		mTvSearch.setText(keyword);

		// A missing type extra defaults to 0, the project list.
		type = getIntent().getIntExtra(SearchActivity.EXTRA_SEARCH_TYPE, 0);
		if (type == 0) {
			mTvSearchType.setText("项目");
			// show the project list
			mLvProject.setVisibility(View.VISIBLE);
			mLvProfessor.setVisibility(View.GONE);

			proHandler = new ProjactHttpHandler(mContext);
			ApiRequest.projectSearch(mContext, keyword, pageNo, pageSize,
					proHandler);
		} else {
			mTvSearchType.setText("专家");
			// show the expert list
			mLvProject.setVisibility(View.GONE);
			mLvProfessor.setVisibility(View.VISIBLE);

			expHandler = new ExprtHttpHandler(mContext);
			ApiRequest
					.exprtSearch(mContext, keyword, pageNo, pageSize, expHandler);
		}
	}

	private void initView() {
		// PULL_FROM_END means only pulling up at the bottom triggers loading, which these lists
		// use to fetch the next page.
		mLvProject.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mLvProfessor.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		ILoadingLayout proxy = mLvProject.getLoadingLayoutProxy();
		// Empty labels leave only the loading drawable visible in the pull indicator.
		proxy.setLastUpdatedLabel("");
		proxy.setPullLabel("");
		proxy.setRefreshingLabel("");
		proxy.setReleaseLabel("");
		Drawable loading = getResources().getDrawable(R.drawable.icon_loading);
		proxy.setLoadingDrawable(loading);

		proxy = mLvProfessor.getLoadingLayoutProxy();
		proxy.setLastUpdatedLabel("");
		proxy.setPullLabel("");
		proxy.setRefreshingLabel("");
		proxy.setReleaseLabel("");
		proxy.setLoadingDrawable(loading);

		adapterProject = new SearchProjectAdapter(mContext);
		mLvProject.setAdapter(adapterProject);
		mLvProject.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the page after the last one received; pageNo itself only changes when a
				// response arrives, so a failed request leaves it as it was.
				ApiRequest.projectSearch(mContext, keyword, pageNo + 1,
						pageSize, proHandler);
			}
		});
		mLvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, ProjectDetailActivity.class);
				// The position is reduced by one because the refreshable list counts its own
				// header row ahead of the adapter's items.
				intent.putExtra("extra_project_id", (int) adapterProject.getItemId(position - 1));
				startActivity(intent);
			}
		});

		adapterProfessor = new SearchProfessorAdapter(mContext);
		mLvProfessor.setAdapter(adapterProfessor);
		mLvProfessor.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				ApiRequest.exprtSearch(mContext, keyword, pageNo + 1, pageSize,
						expHandler);
			}
		});
		mLvProfessor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, ProfessorDetailActivity.class);
				// Same one-row offset as for projects; the expert's id is read from the adapter
				// item.
				intent.putExtra("extra_pro_id", adapterProfessor.getItem(position - 1).id);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the same two-row type chooser as the search screen, with the row position used as the
	 * type value.
	 */
	private void initPopupWindow() {

		final List<Map<String, String>> moreList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("share_key", "项目");
		moreList.add(map);
		map = new HashMap<String, String>();
		map.put("share_key", "专家");
		moreList.add(map);

		View view = View.inflate(mContext, R.layout.popupwindow_list, null);
		ListView lvPopupList = (ListView) view.findViewById(R.id.lv_popup_list);

		typeWindow = new PopupWindow(view);
		typeWindow.setFocusable(true);
		lvPopupList.setAdapter(new SimpleAdapter(mContext, moreList,
				R.layout.item_list_popupwindow, new String[] { "share_key" },
				new int[] { R.id.tv_list_item, }));

		lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				typeWindow.dismiss();
				// Picking the type already shown only closes the popup; a different one relabels
				// the header and reloads.
				if (type != position) {
					mTvSearchType.setText(moreList.get(position).get(
							"share_key"));
					type = position;
					changePage();
				}
			}
		});
		lvPopupList.measure(0, 0);
		typeWindow.setWidth(lvPopupList.getMeasuredWidth());
		typeWindow.setHeight(lvPopupList.getMeasuredHeight() * 2);
		typeWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_search));
		typeWindow.setOutsideTouchable(true);
	}

	/**
	 * Replaces the adapter and handler of the newly shown list, so earlier results under that type
	 * are discarded, then asks for page 1 of the same keyword.
	 */
	private void changePage() {
		if (type == 0) {
			// show the project list
			mLvProject.setVisibility(View.VISIBLE);
			mLvProfessor.setVisibility(View.GONE);

			adapterProject = new SearchProjectAdapter(mContext);
			mLvProject.setAdapter(adapterProject);
			proHandler = new ProjactHttpHandler(mContext);
			ApiRequest.projectSearch(mContext, keyword, 1, pageSize, proHandler);
		} else {
			// show the expert list
			mLvProject.setVisibility(View.GONE);
			mLvProfessor.setVisibility(View.VISIBLE);

			adapterProfessor = new SearchProfessorAdapter(mContext);
			mLvProfessor.setAdapter(adapterProfessor);
			expHandler = new ExprtHttpHandler(mContext);
			ApiRequest.exprtSearch(mContext, keyword, 1, pageSize, expHandler);
		}
	}

	@OnClick(R.id.ll_search_type)
	private void onSearchType(View view) {
		if (typeWindow.isShowing()) {
			typeWindow.dismiss();
		} else {
			typeWindow.showAsDropDown(view);
		}
	}

	@OnClick(R.id.rl_back)
	private void onHeadBack(View view) {
		finish();
	}

	/**
	 * Handles project search pages; a new instance is made for each fresh search started by
	 * changePage.
	 */
	private class ProjactHttpHandler extends JsonHttpHandler {

		public ProjactHttpHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);

			// The refresh indicator is stopped before parsing, so it ends even when the response
			// cannot be converted.
			mLvProject.onRefreshComplete();
			ProjectSearchBean beans = new Gson().fromJson(response,
					ProjectSearchBean.class);
			// Gson returns null for an empty body; then nothing is updated and only a message is
			// printed.
			if (beans == null) {
				System.out.println("转换出错");
			} else {
				// More pages remain only while the returned page is below the total: page 2 of 3
				// keeps pull-up loading on, page 3 of 3 turns it off.
				if (beans.pageNo < beans.totalPage) {
					mLvProject.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					mLvProject.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				pageNo = beans.pageNo;
				adapterProject.setAdapterData(beans.list);
				adapterProject.notifyDataSetChanged();
				// The empty view follows the adapter's count after the update, not the size of
				// this page's list alone.
				if (adapterProject.getCount() > 0) {
					mLlNone.setVisibility(View.GONE);
				} else {
					mLlNone.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			mLvProject.onRefreshComplete();
			// After a failure, pull-up loading is turned back on so the user can try the same page
			// again.
			mLvProject.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}

	/**
	 * Mirror of the project handler for expert results, updating the expert list, its adapter and
	 * the same shared pageNo.
	 */
	private class ExprtHttpHandler extends JsonHttpHandler {

		public ExprtHttpHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);

			mLvProfessor.onRefreshComplete();
			ExprtSearchBean beans = new Gson().fromJson(response,
					ExprtSearchBean.class);
			if (beans == null) {
				System.out.println("转换出错");
			} else {
				if (beans.pageNo < beans.totalPage) {
					mLvProfessor.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					mLvProfessor.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				pageNo = beans.pageNo;
				adapterProfessor.setAdapterData(beans.list);
				adapterProfessor.notifyDataSetChanged();
				if (adapterProfessor.getCount() > 0) {
					mLlNone.setVisibility(View.GONE);
				} else {
					mLlNone.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			mLvProfessor.onRefreshComplete();
			mLvProfessor.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}
}
