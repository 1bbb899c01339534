/*
 * Shows expert search results in a ListView, one row per item with a photo loaded through
 * BitmapUtils and four text fields. setAdapterData appends each non-empty batch to an internal
 * list, and getView binds position n directly to item n because there is no header.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.ExprtSearchBean;

import java.util.ArrayList;
import java.util.List;

public class SearchProfessorAdapter extends BaseAdapter {
	private Context context;
	private List<ExprtSearchBean.Exprt> list;
	private BitmapUtils utils;

	public SearchProfessorAdapter(Context context) {
		this.context = context;
		this.list = new ArrayList<ExprtSearchBean.Exprt>();
		this.utils = new BitmapUtils(context);
	}

	/**
	 * 设置适配器的数据
	 * 
	 * @param list
	 */
	public void setAdapterData(List<ExprtSearchBean.Exprt> list) {
		if (list != null && list.size() != 0) {
			// New results go after the existing ones, and nothing here clears the list or calls
			// notifyDataSetChanged, so the view updates only after a refresh is triggered
			// elsewhere.
			this.list.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ExprtSearchBean.Exprt getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A given convertView is reused as it is, and every field is overwritten below, so no
		// values from a previous row remain.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_professor,
					null);
		}
		// 实例化控件
		ImageView mIvExprt = (ImageView) convertView
				.findViewById(R.id.iv_exprt_image);
		TextView mTvName = (TextView) convertView
				.findViewById(R.id.tv_exprt_name);
		TextView mTvQua = (TextView) convertView
				.findViewById(R.id.tv_exprt_qualifications);
		TextView mTvHos = (TextView) convertView
				.findViewById(R.id.tv_exprt_hospital);
		TextView mTvGoodAt = (TextView) convertView
				.findViewById(R.id.tv_exprt_good_at);
		// 获取条目数据
		ExprtSearchBean.Exprt bean = getItem(position);
		// 设置数据
		utils.display(mIvExprt, bean.image);
		mTvName.setText(bean.name);
		mTvQua.setText(bean.qualifications);
		mTvHos.setText(bean.hospital);
		mTvGoodAt.setText(bean.goodAt);
		return convertView;
	}

}
