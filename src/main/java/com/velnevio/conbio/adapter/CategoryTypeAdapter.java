/*
 * Lists project types, marking the row at mIndex with a visible selection view. setIndex only
 * stores the position, so the caller must call notifyDataSetChanged for the marker to move.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.MainProjectBean;

import java.util.List;

/**
 * 项目类型列表
 */
public class CategoryTypeAdapter extends BaseAdapter {
	private Context mContext;
	private List<MainProjectBean.Project> mList;
	// 选中的类型
	private int mIndex = 0;

	public CategoryTypeAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * 设置 ListView 适配器数据
	 * 
	 * @param list
	 *            项目类型数据
	 */
	public void setAdapterData(List<MainProjectBean.Project> list) {
		this.mList = list;
	}

	/**
	 * 获取选中的类型
	 */
	public int getIndex() {
		return mIndex;
	}

	/**
	 * 设置选中的类型
	 */
	public void setIndex(int index) {
		// No range check: an index outside the list simply leaves every row unmarked.
		this.mIndex = index;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public MainProjectBean.Project getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_category_type, null);
		}
		TextView mTvType = (TextView) convertView.findViewById(R.id.tv_type);
		// Unselected rows make the marker INVISIBLE rather than GONE, so it still takes its space
		// and every row keeps the same layout.
		View mVSelect = convertView.findViewById(R.id.v_select);
		// 设置数据
		mTvType.setText(getItem(position).name);
		// 标记选中的类型
		mVSelect.setVisibility(position == mIndex ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
