/*
 * Shows the home tab: a header with the advert pager, its indicator dots and shortcut views, above
 * a paged list of diaries loaded with ApiRequest.home. The root view is built once and kept in a
 * field, so a later onCreateView only detaches it from its old parent and returns it, with no new
 * request. One HomeHttpHandler serves both the first load and every pull at the bottom of the
 * list. It sets pullability from the server's page count, replaces the list and banner on page 1,
 * appends rows on later pages and records the page number the next pull builds on.
 */
package com.velnevio.conbio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.MainHomeAdapter;
import com.velnevio.conbio.bean.HomeBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.ui.HospitalDynamicActivity;
import com.velnevio.conbio.ui.HospitalListActivity;
import com.velnevio.conbio.ui.SearchActivity;
import com.velnevio.conbio.utils.ViewPageHelper;

/**
 * 首页：广告和日志列表
 */
public class MainHomeFragment extends Fragment {

	@ViewInject(R.id.lv_main_home)
	private PullToRefreshListView mLvHome;

	private ViewPager mVpAdvert;
	private LinearLayout mLlGroup;

	private MainHomeAdapter adapter;
	private ViewPageHelper helper;
	private HomeHttpHandler handler;
	/**
	 * pageNo is the last page the server returned; each pull asks for pageNo + 1 with 8 rows per
	 * page.
	 */
	private int pageNo = 1, pageSize = 8;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A kept view may still sit in the container of an earlier view hierarchy, and a View can
		// have only one parent, so it is removed before being returned for attaching again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			super.onCreateView(inflater, container, savedInstanceState);

			// attachToRoot is false because the fragment machinery adds the returned view to the
			// container itself.
			rootView = inflater.inflate(R.layout.fragment_main_home, container,
					false);

			ViewUtils.inject(this, rootView);

			initView();
			handler = new HomeHttpHandler(getActivity());
			// Only the first creation requests page 1; when the kept view is returned later, the
			// loaded rows show without reloading.
			ApiRequest.home(getActivity(), pageNo, pageSize, handler);
		}
		return rootView;
	}

	/**
	 * Clears every queued message and runnable of the banner handler so the auto-advance stops
	 * with the fragment; helper is set in initView during the first onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 界面关闭时停止广告图自动轮播
		helper.mHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		View headView = View.inflate(getActivity(), R.layout.head_main_home, null);
		mVpAdvert = (ViewPager) headView.findViewById(R.id.vp_home_advert);
		mLlGroup = (LinearLayout) headView.findViewById(R.id.ll_group);
		helper = new ViewPageHelper();

		headView.findViewById(R.id.ll_hospital_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 医院介绍
				startActivity(new Intent(getActivity(), HospitalListActivity.class));
			}
		});
		headView.findViewById(R.id.ll_hospital_dynamic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 医院动态
				startActivity(new Intent(getActivity(), HospitalDynamicActivity.class));
			}
		});
		headView.findViewById(R.id.iv_head_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 搜索
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});

		adapter = new MainHomeAdapter(getActivity(), headView);
		mLvHome.setAdapter(adapter);

		mLvHome.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ILoadingLayout proxy = mLvHome.getLoadingLayoutProxy();
		// Blank labels leave only the loading drawable visible while a page loads.
		proxy.setLastUpdatedLabel("");
		proxy.setPullLabel("");
		proxy.setRefreshingLabel("");
		proxy.setReleaseLabel("");
		Drawable drawable = getResources().getDrawable(R.drawable.icon_loading);
		proxy.setLoadingDrawable(drawable);
		mLvHome.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageNo advances only when a reply arrives. After page 1 a pull asks for page 2,
				// and a second pull made before that reply asks for page 2 again.
				ApiRequest.home(getActivity(), pageNo + 1, pageSize, handler);
			}
		});
	}

	private class HomeHttpHandler extends JsonHttpHandler {

		public HomeHttpHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			// Completing the refresh first stops the footer spinner even when the reply cannot be
			// parsed.
			mLvHome.onRefreshComplete();
			HomeBean beans = new Gson().fromJson(response, HomeBean.class);
			if (beans == null) {
				System.out.println("转换出错");
			} else {
				// With pageNo 2 of totalPage 3, pulling stays on. With 3 of 3, or a page past the
				// end, it is disabled, so the last page ends paging.
				if (beans.pageNo < beans.totalPage) {
					mLvHome.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					mLvHome.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				if (beans.pageNo == 1) {
					// 第一页带广告图片
					helper.initData(getActivity(), mVpAdvert, mLlGroup, beans.images);
					// Page 1 replaces the rows, so a reload never stacks on older data; later
					// pages append.
					adapter.setAdapterData(beans.list);
				} else {
					adapter.addAdapterData(beans.list);
				}
				adapter.notifyDataSetChanged();
				// The page number comes from the reply instead of being counted up here, so the
				// next pull follows the page the server actually sent.
				pageNo = beans.pageNo;
			}
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			mLvHome.onRefreshComplete();
			// Pulling is switched back on after any failure, even if the last page had disabled
			// it, so the same page can be asked for again.
			mLvHome.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}
}
