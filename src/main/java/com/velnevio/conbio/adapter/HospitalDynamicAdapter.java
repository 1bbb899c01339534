/*
 * Lists hospital news items from DynamicListBean, showing an image, a title and a date formatted
 * as yyyy-MM-dd. The list passed to the constructor is used as given.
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
import com.velnevio.conbio.bean.DynamicListBean;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HospitalDynamicAdapter extends BaseAdapter {

	private Context context;
	private List<DynamicListBean> list;
	private BitmapUtils utils;
	private SimpleDateFormat format;

	public HospitalDynamicAdapter(Context context, List<DynamicListBean> list) {
		this.context = context;
		// Keeps the caller's list reference, so changes to it show after notifyDataSetChanged. A
		// null list gives zero rows.
		this.list = list;
		utils = new BitmapUtils(context);
		// Created once and reused for every row. getView runs on the UI thread, so the shared
		// instance is used from one thread.
		format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public DynamicListBean getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.item_hospital_dynamic, null);
		}
		ImageView mIvDynamic = (ImageView) convertView
				.findViewById(R.id.iv_dynamic_image);
		TextView mTvName = (TextView) convertView
				.findViewById(R.id.tv_dynamic_name);
		TextView mTvTime = (TextView) convertView
				.findViewById(R.id.tv_dynamic_time);
		DynamicListBean bean = getItem(position);
		utils.display(mIvDynamic, bean.image);
		mTvName.setText(bean.title);
		// DateFormat.format(Object) accepts a Date or a Number of milliseconds and throws
		// IllegalArgumentException for any other type.
		mTvTime.setText(format.format(bean.time));
		return convertView;
	}

}
