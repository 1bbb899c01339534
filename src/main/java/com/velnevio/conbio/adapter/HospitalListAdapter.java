/*
 * Lists hospitals, showing each logo and name. Each logo is a square one fifth of the screen width
 * on each side. The list reference comes from the constructor, and a null list shows no rows.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.HospitalListBean;
import com.velnevio.conbio.context.MyApplication;

import java.util.List;

public class HospitalListAdapter extends BaseAdapter {
	private Context context;
	private List<HospitalListBean> list;
	private BitmapUtils utils;
	private LinearLayout.LayoutParams params;

	public HospitalListAdapter(Context context, List<HospitalListBean> list) {
		this.context = context;
		// Keeps the caller's list reference, so the caller's later edits appear once the adapter
		// is refreshed.
		this.list = list;
		utils = new BitmapUtils(context);
		Point size = MyApplication.getSize();
		// A 1080-pixel-wide screen gives a 216x216-pixel logo.
		params = new LinearLayout.LayoutParams(size.x / 5, size.x / 5);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public HospitalListBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_hospital, null);
			// Applied only at inflation, because recycled rows already carry these params.
			convertView.findViewById(R.id.iv_hospital_image).setLayoutParams(
					params);
		}
		ImageView mIvHos = (ImageView) convertView
				.findViewById(R.id.iv_hospital_image);
		TextView mTvHos = (TextView) convertView
				.findViewById(R.id.iv_hospital_name);
		HospitalListBean bean = getItem(position);
		utils.display(mIvHos, bean.logo);
		mTvHos.setText(bean.name);
		return convertView;
	}
}
