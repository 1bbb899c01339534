/*
 * Lists the user's orders for one status filter and loads further pages when the user pulls up
 * from the list end. The tab type becomes a comma-separated status string stored in the arguments.
 * onCreateView reads it back, sends it with the first page request and reuses it for every later
 * page. One ListHttpHandler serves first pages, next pages and reloads: it passes each page's list
 * to the adapter, records the returned page number, switches pull-up off on the last page and
 * shows the empty view when the adapter has no rows. An order-cancel broadcast installs a fresh
 * adapter and requests page 1 again.
 */
package com.velnevio.conbio.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.UserOrderAdapter;
import com.velnevio.conbio.bean.OrderListBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.ui.UserOrderDetailActivity;
import com.velnevio.conbio.utils.ToastHelper;

public class UserOrderFragment extends Fragment {
	/**
	 * Tab types accepted by the constructor, each mapped there to a status filter.
	 */
	public static final Integer USER_ORDER_TYPE_ALL = 0;
	public static final Integer USER_ORDER_TYPE_WAIT = 1;
	public static final Integer USER_ORDER_TYPE_PAY = 2;

	@ViewInject(R.id.ll_order_none)
	private LinearLayout mLlNone;
	@ViewInject(R.id.lv_user_order)
	private PullToRefreshListView mLvOrder;

	/**
	 * Last page number confirmed by the server; a pull-up asks for pageNo + 1 and only the
	 * response moves this forward, so a failed load leaves it unchanged.
	 */
	private int pageNo = 1;
	/**
	 * Eight orders per request.
	 */
	private int pageSize = 8;
	private String types;
	private UserOrderAdapter adapter;

	private View rootView;
	private ListHttpHandler handler;

	// 系统重建页面时用，订单状态从 arguments 取回
	public UserOrderFragment() {
	}

	/**
	 * Stores the filter in the arguments so it survives re-creation through the no-argument
	 * constructor; for example, type 2 gives "1,2" and type 1 gives "0".
	 */
	public UserOrderFragment(Integer type) {
		// maps the tab type to the order status filter sent to the server
		switch (type) {
		case 0:
			types = "0,1,2";
			break;
		case 1:
			types = "0";
			break;
		case 2:
			types = "1,2";
			break;
		default:
			ToastHelper.ShowToast("数据出错", getActivity());
			getActivity().finish();
		}
		Bundle args = new Bundle();
		args.putString("types", types);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {

			super.onCreateView(inflater, container, savedInstanceState);

			rootView = inflater.inflate(R.layout.fragment_user_order,
					container, false);

			ViewUtils.inject(this, rootView);

			// Read back from the arguments rather than the field, since a fragment recreated by
			// the system has only its arguments.
			types = getArguments().getString("types");
			// One handler is shared by every request of this fragment, so paging and reloads all
			// go through the same update path.
			handler = new ListHttpHandler(getActivity());

			ApiRequest.orderList(getActivity(), types, pageNo, pageSize,
					handler);

			initListView();

			IntentFilter filter = new IntentFilter("com.velnevio.conbio.action.ORDER_CANCEL");

			getActivity().registerReceiver(mReceiver, filter);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	private void initListView() {
		adapter = new UserOrderAdapter(getActivity());
		mLvOrder.setAdapter(adapter);
		// Pull-up from the end only; there is no pull-down refresh.
		mLvOrder.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		ILoadingLayout proxy = mLvOrder.getLoadingLayoutProxy();
		// Empty labels leave only the loading drawable visible while a page loads.
		proxy.setLastUpdatedLabel("");
		proxy.setPullLabel("");
		proxy.setRefreshingLabel("");
		proxy.setReleaseLabel("");
		Drawable drawable = getResources().getDrawable(R.drawable.icon_loading);
		proxy.setLoadingDrawable(drawable);

		mLvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With pageNo 1, a pull-up asks for page 2, and pageNo changes only when that
				// response arrives.
				ApiRequest.orderList(getActivity(), types, pageNo + 1,
						pageSize, handler);
			}
		});
		
		mLvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh list counts its header as position 0
				Intent intent = new Intent(getActivity(), UserOrderDetailActivity.class);
				intent.putExtra("extra_project_id", adapter.getItem(position - 1).projectId);
				intent.putExtra("extra_order_no", adapter.getItem(position - 1).orderNo);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the empty placeholder whenever the adapter holds no rows, for example when the first
	 * page comes back empty.
	 */
	private void checkData() {
		if (adapter.getCount() == 0) {
			mLlNone.setVisibility(View.VISIBLE);
		} else {
			mLlNone.setVisibility(View.GONE);
		}
	}

	private class ListHttpHandler extends JsonHttpHandler {

		public ListHttpHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			OrderListBean beans = new Gson().fromJson(response,
					OrderListBean.class);

			// Stops the refresh spinner before the mode is changed, whether or not more pages
			// remain.
			mLvOrder.onRefreshComplete();
			// For example, pageNo 2 of totalPage 3 keeps pull-up on, while pageNo 3 of 3 disables
			// it, so no request is made past the last page.
			if (beans.pageNo < beans.totalPage) {
				mLvOrder.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			} else {
				mLvOrder.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			adapter.setListData(beans.list);
			pageNo = beans.pageNo;
			checkData();
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			// On failure the spinner stops, but pageNo and the list stay as they were, so pulling
			// again retries the same page.
			mLvOrder.onRefreshComplete();
		}

	}

	// 订单取消后，清空列表从第一页重新载入
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.velnevio.conbio.action.ORDER_CANCEL")) {
				// A new adapter drops the rows already shown; page 1 is requested directly, and
				// pageNo returns to 1 when that response sets it.
				adapter = new UserOrderAdapter(getActivity());
				mLvOrder.setAdapter(adapter);
				ApiRequest.orderList(getActivity(), types, 1, pageSize, handler);
			}
		}

	};
}
