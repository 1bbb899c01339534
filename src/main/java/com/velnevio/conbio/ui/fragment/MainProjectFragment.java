/*
 * Shows a two-pane project browser: the left list holds project types fetched from the server with
 * id 0, and the right list shows the categories of the selected type. Selecting a type triggers a
 * second request for that type, and its result is cached on the matching MainProjectBean. The
 * beans list is built in the first response and is read by position from clicks and from
 * ProjectHttpHandler. A main-project broadcast reruns the whole load; the receiver is registered
 * when the view is first created and unregistered in onDestroy.
 */
package com.velnevio.conbio.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.CategoryAdapter;
import com.velnevio.conbio.adapter.CategoryTypeAdapter;
import com.velnevio.conbio.bean.MainProjectBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;

import java.util.ArrayList;
import java.util.List;

public class MainProjectFragment extends Fragment {

	@ViewInject(R.id.lv_cate_list)
	private ListView mLvCate;
	@ViewInject(R.id.lv_category_type)
	private ListView mLvType;

	/**
	 * One entry per project type, in the same order as the type list, so a list position indexes
	 * both; each bean's list stays null until its categories have been fetched.
	 */
	private List<MainProjectBean> beans;

	private CategoryAdapter cateAdapter;
	private CategoryTypeAdapter typeAdapter;
	/**
	 * Kept across onCreateView calls so that inflating, field injection and receiver registration
	 * happen once per fragment instance.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// On a repeat call the cached view is detached from its old parent, because a view can
		// have only one parent and the container would fail to add it while it is still attached.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {

			super.onCreateView(inflater, container, savedInstanceState);

			rootView = inflater.inflate(R.layout.fragment_main_project,
					container, false);

			ViewUtils.inject(this, rootView);
			
			initView();
			
			IntentFilter filter = new IntentFilter("com.velnevio.conbio.action.CLICK_MAIN_PROJECT");

			getActivity().registerReceiver(mReceiver, filter);
		}
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	private void initView() {

		// Requests with id 0 to get the top-level project types; the callback fills the type list
		// and then fetches the first type's categories into slot 0.
		ApiRequest.projectList(getActivity(), 0, new JsonHttpHandler(
				getActivity()) {
			@Override
			public void onDo(String response) {
				super.onDo(response);

				List<MainProjectBean.Project> list = new Gson().fromJson(
						response,
						new TypeToken<List<MainProjectBean.Project>>() {
						}.getType());

				// A null or empty response leaves both lists as they were, and no category request
				// is made.
				if (list == null || list.size() == 0) {
					return;
				}
				typeAdapter.setAdapterData(list);
				typeAdapter.notifyDataSetChanged();

				// Rebuilt on every successful load, so categories cached by an earlier load are
				// dropped and fetched again on demand.
				beans = new ArrayList<MainProjectBean>();
				for (MainProjectBean.Project item : list) {
					MainProjectBean bean = new MainProjectBean();
					bean.id = item.id;
					bean.name = item.name;
					beans.add(bean);
				}

				// load the categories of the first project type
				ApiRequest.projectList(getActivity(), list.get(0).id,
						new ProjectHttpHandler(getActivity(), 0));
			}
		});

		typeAdapter = new CategoryTypeAdapter(getActivity());
		mLvType.setAdapter(typeAdapter);
		mLvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the type that is already selected does nothing, so there is no duplicate
				// request or redraw.
				if(position != typeAdapter.getIndex()) {
					typeAdapter.setIndex(position);
					typeAdapter.notifyDataSetChanged();
					
					// categories are fetched once per type and cached in the bean
					if (beans.get(position).list == null) {
						ApiRequest.projectList(getActivity(),
								beans.get(position).id, new ProjectHttpHandler(
										getActivity(), position));
					} else {
						cateAdapter.setAdapterData(beans.get(position).list);
						cateAdapter.notifyDataSetChanged();
					}
				}

			}
		});

		cateAdapter = new CategoryAdapter(getActivity());
		mLvCate.setAdapter(cateAdapter);
	}

	/**
	 * Handles the category response for one type; position records which bean slot the result
	 * belongs to, because the user may switch type before the response arrives.
	 */
	private class ProjectHttpHandler extends JsonHttpHandler {

		private int position;

		public ProjectHttpHandler(Context context, int position) {
			super(context);
			this.position = position;
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);

			beans.get(position).list = new Gson().fromJson(response,
					new TypeToken<List<MainProjectBean.ProjectClassify>>() {
					}.getType());

			// A null parse becomes an empty list so the type counts as fetched, and a later click
			// shows an empty category list instead of requesting again.
			if (beans.get(position).list == null) {
				beans.get(position).list = new ArrayList<MainProjectBean.ProjectClassify>();
			}

			// 只显示当前选中类型的分类
			if (position == typeAdapter.getIndex()) {
				cateAdapter.setAdapterData(beans.get(position).list);
				cateAdapter.notifyDataSetChanged();
			}
		}

	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any broadcast with this action reloads the types and categories from scratch.
			if(action.equals("com.velnevio.conbio.action.CLICK_MAIN_PROJECT")) {
				initView();
			}
		}

	};
}
