/*
 * Lists the user's own diaries with a date, a shortened text and up to two square images, and
 * supports multi-selection through a check box on each row. Selection state lives in selectList,
 * keyed by row position, and is kept in step with list: setAdapterData adds false entries for new
 * rows, initSelect sets all rows at once, and clearData empties both. When a box is clicked, the
 * adapter updates selectList and then sets the static select-all box UserDiaryActivity.mCbAll to
 * match.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.HomeBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.ui.UserDiaryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserDiaryAdapter extends BaseAdapter {
	private Context context;
	private List<HomeBean.Diarys> list;
	private BitmapUtils mUtils;
	private LinearLayout.LayoutParams params;
	private SimpleDateFormat format;
	private boolean showCheckBox;
	/**
	 * Keys are row positions 0 to count - 1; the select-all scan in getView relies on them being
	 * contiguous so that index i matches key i.
	 */
	private SparseBooleanArray selectList;

	public UserDiaryAdapter(Context context) {
		this.context = context;
		this.showCheckBox = false;
		this.mUtils = new BitmapUtils(context);
		this.list = new ArrayList<HomeBean.Diarys>();
		this.selectList = new SparseBooleanArray();
		// 设置布局参数
		Point point = MyApplication.getSize();
		// Each image is a square whose side is half of MyApplication.getSize().x; for 1080, each
		// is 540 by 540.
		params = new LinearLayout.LayoutParams(point.x / 2, point.x / 2);
		format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
	}

	/**
	 * 初始化选择队列
	 * 
	 * @param isSelect
	 *            是否全部选中
	 */
	public void initSelect(boolean isSelect) {
		// Overwrites the entry for every current row, which also replaces states set earlier by
		// clicks.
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
	 * 设置 ListView 的数据
	 * 
	 * @param list
	 *            获取的日记数据的集合
	 */
	public void setAdapterData(List<HomeBean.Diarys> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			// getCount() still returns the old size here because addAll runs afterwards, so the
			// new keys continue the sequence; with 5 rows and 3 new ones, keys 5, 6 and 7 are
			// added.
			selectList.put(getCount() + i, false);
		}
		this.list.addAll(list);
	}

	/**
	 * 清空数据，重新获取 list
	 */
	public void clearData() {
		list.clear();
		selectList.clear();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public HomeBean.Diarys getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_user_diary, null);
			convertView.findViewById(R.id.iv_diary_left).setLayoutParams(params);
			convertView.findViewById(R.id.iv_diary_right).setLayoutParams(params);
		}
		// 实例化控件
		ImageView mIvLeft = (ImageView) convertView.findViewById(R.id.iv_diary_left);
		ImageView mIvRight = (ImageView) convertView.findViewById(R.id.iv_diary_right);
		final CheckBox mCbSelect = (CheckBox) convertView
				.findViewById(R.id.cb_user_diary);
		TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_diary_time);
		TextView mTvContent = (TextView) convertView
				.findViewById(R.id.tv_diary_content);
		// 获取条目数据
		HomeBean.Diarys bean = getItem(position);
		// 设置条目数据
		mTvTime.setText(format.format(bean.time));
		if (!TextUtils.isEmpty(bean.content)) {
			if (bean.content.length() >= 10) {
				mTvContent.setText(bean.content.substring(0, 10) + "...");
			} else
				mTvContent.setText(bean.content);
		} else {
			mTvContent.setText("");
		}
		// 设置图片
		if (TextUtils.isEmpty(bean.attachmentPath1)) {
			// Without a first image both image views are removed; a missing second image alone
			// removes only the right one.
			mIvLeft.setVisibility(View.GONE);
			mIvRight.setVisibility(View.GONE);
		} else {
			mIvLeft.setVisibility(View.VISIBLE);
			mUtils.display(mIvLeft, bean.attachmentPath1);
			if (TextUtils.isEmpty(bean.attachmentPath2)) {
				mIvRight.setVisibility(View.GONE);
			} else {
				mIvRight.setVisibility(View.VISIBLE);
				mUtils.display(mIvRight, bean.attachmentPath2);
			}
		}
		// 复选框
		if (showCheckBox) {
			mCbSelect.setVisibility(View.VISIBLE);
			mCbSelect.setChecked(selectList.get(position));
		} else {
			// INVISIBLE keeps the check box's space, so the row layout does not shift when
			// selection mode is toggled.
			mCbSelect.setVisibility(View.INVISIBLE);
		}
		// The listener is attached even while the box is hidden and captures this bind's position;
		// it is replaced on every bind, so a recycled row writes to its current position.
		mCbSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectList.put(position, mCbSelect.isChecked());
				// Unchecking any row clears the select-all box at once. Otherwise the loop scans
				// every key, clears it at the first false, and sets it only on reaching the last
				// key with all entries true; for example, keys 0, 1 and 2 all true set it.
				if (UserDiaryActivity.mCbAll.isChecked() && !mCbSelect.isChecked()) {
					UserDiaryActivity.mCbAll.setChecked(false);
				} else {
					for (int i = 0; i < selectList.size(); i++) {
						if (!selectList.get(i)) {
							UserDiaryActivity.mCbAll.setChecked(false);
							break;
						} else if (i == selectList.size() - 1) {
							UserDiaryActivity.mCbAll.setChecked(true);
						}
					}
				}
			}
		});
		return convertView;
	}

}
