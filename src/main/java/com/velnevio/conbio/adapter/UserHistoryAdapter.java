/*
 * Lists previously viewed projects with an image, name and price, and lets the user pick rows with
 * per-row check boxes. selectList holds one boolean per position. setAdapterData appends new
 * projects, resets every selection to false and refreshes the view. Clicking a row's box records
 * its state and updates the static select-all box UserHistoryActivity.mCbAll, while getAdapterData
 * and getSelset let callers map selections back to projects.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.ProjectHistoryBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.ui.UserHistoryActivity;

import java.util.ArrayList;
import java.util.List;

public class UserHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<ProjectHistoryBean> list;
	private BitmapUtils mUtils;
	private RelativeLayout.LayoutParams params;
	private SparseBooleanArray selectList;
	private boolean showCheckBox;

	public UserHistoryAdapter(Context context) {
		this.context = context;
		this.mUtils = new BitmapUtils(context);
		this.selectList = new SparseBooleanArray();
		this.list = new ArrayList<ProjectHistoryBean>();
		// 设置布局参数
		Point point = MyApplication.getSize();
		// The project image is a square whose side is a third of MyApplication.getSize().x; for
		// 1080 it is 360 by 360.
		params = new RelativeLayout.LayoutParams(point.x / 3, point.x / 3);
	}

	/**
	 * 初始化选择队列
	 * 
	 * @param isSelect
	 *            是否全部选中
	 */
	public void initSelect(boolean isSelect) {
		for (int i = 0; i < getCount(); i++)
			this.selectList.put(i, isSelect);
	}

	/**
	 * 获取选择的队列
	 * 
	 * @return 选择队列
	 */
	public SparseBooleanArray getSelset() {
		return selectList;
	}

	/**
	 * 设置是否显示选择框
	 * 
	 * @param show
	 */
	public void showCheckBox(boolean show) {
		this.showCheckBox = show;
	}

	/**
	 * 判断是否显示选择框
	 * 
	 * @return true，显示
	 */
	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	/**
	 * 设置 ListView 适配器 list 数据
	 * 
	 * @param list
	 *            项目列表数据
	 */
	public void setAdapterData(List<ProjectHistoryBean> list) {
		if (list == null || list.size() == 0)
			return;
		this.list.addAll(list);
		// Runs after addAll so that getCount() already includes the new rows; it marks every row
		// unselected, so earlier selections are dropped whenever more data arrives.
		this.initSelect(false);
		this.notifyDataSetChanged();
	}

	/**
	 * 获取 ListView 适配器的数据
	 * 
	 * @return 项目列表数据
	 */
	public List<ProjectHistoryBean> getAdapterData() {
		// Returns the internal list itself, so its positions line up with the selectList keys.
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ProjectHistoryBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_project, null);
			convertView.findViewById(R.id.iv_project).setLayoutParams(params);
		}
		final CheckBox mCbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
		ImageView mIvProject = (ImageView) convertView.findViewById(R.id.iv_project);
		TextView mTvName = (TextView) convertView.findViewById(R.id.tv_project_name);
		TextView mTvMoney = (TextView) convertView
				.findViewById(R.id.tv_project_money);
		// 获取数据
		ProjectHistoryBean bean = getItem(position);
		// 设置数据
		mUtils.display(mIvProject, bean.image);
		mTvName.setText(bean.name);
		mTvMoney.setText("¥" + bean.money);
		// 设置复选框
		if (showCheckBox) {
			mCbSelect.setVisibility(View.VISIBLE);
			mCbSelect.setChecked(selectList.get(position));
		} else {
			mCbSelect.setVisibility(View.GONE);
		}
		// Created anew on each bind, so a recycled row records clicks under its current position.
		mCbSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectList.put(position, mCbSelect.isChecked());
				// Unchecking clears the select-all box directly. Otherwise the scan over keys 0 to
				// size - 1 clears it at the first unselected row and sets it only once the last
				// row is also found selected.
				if (UserHistoryActivity.mCbAll.isChecked() && !mCbSelect.isChecked()) {
					UserHistoryActivity.mCbAll.setChecked(false);
				} else {
					for (int i = 0; i < selectList.size(); i++) {
						if (!selectList.get(i)) {
							UserHistoryActivity.mCbAll.setChecked(false);
							break;
						} else if (i == selectList.size() - 1) {
							UserHistoryActivity.mCbAll.setChecked(true);
						}
					}
				}
			}
		});
		return convertView;
	}
}
