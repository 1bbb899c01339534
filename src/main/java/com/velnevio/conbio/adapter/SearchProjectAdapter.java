/*
 * Shows project search results as rows with a square image, the project name and the reservation
 * price. setAdapterData appends each non-empty page and nothing clears the list, so loading more
 * grows it and a fresh search needs a fresh adapter.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.ProjectBean;
import com.velnevio.conbio.context.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目搜索结果列表
 */
public class SearchProjectAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProjectBean> mList;
	private BitmapUtils mUtils;
	private RelativeLayout.LayoutParams mParams;

	public SearchProjectAdapter(Context context) {
		this.mContext = context;
		this.mList = new ArrayList<ProjectBean>();
		this.mUtils = new BitmapUtils(context);
		// 设置布局参数
		Point point = MyApplication.getSize();
		// The image side is a third of the screen width, e.g. 1080 px wide gives 360 by 360.
		mParams = new RelativeLayout.LayoutParams(point.x / 3, point.x / 3);
	}

	/**
	 * 设置适配器的数据，加载更多时追加
	 * 
	 * @param list
	 *            项目列表数据
	 */
	public void setAdapterData(List<ProjectBean> list) {
		// A null or empty page leaves the list unchanged, so a last empty page adds no rows.
		if (list != null && list.size() != 0) {
			this.mList.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ProjectBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the project's own id, so an item click listener gets the project id as its id
		// argument.
		return mList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_search_project, null);
			// Size and the hidden checkbox are set only when a row is first inflated; recycled
			// rows keep them, and all rows share the one params object.
			convertView.findViewById(R.id.iv_project).setLayoutParams(mParams);
			// 搜索结果不显示选择框
			convertView.findViewById(R.id.cb_select).setVisibility(View.GONE);
		}
		// Views are looked up on every call since there is no holder; BitmapUtils then loads
		// projectImage into the recycled image view.
		ImageView mIvProject = (ImageView) convertView.findViewById(R.id.iv_project);
		TextView mTvName = (TextView) convertView.findViewById(R.id.tv_project_name);
		TextView mTvMoney = (TextView) convertView
				.findViewById(R.id.tv_project_money);
		// 获取数据
		ProjectBean bean = getItem(position);
		// 设置数据
		mUtils.display(mIvProject, bean.projectImage);
		mTvName.setText(bean.projectName);
		// The price is the yen sign followed by reservation, e.g. 200 shows as ¥200.
		mTvMoney.setText("¥" + bean.reservation);
		return convertView;
	}
}
