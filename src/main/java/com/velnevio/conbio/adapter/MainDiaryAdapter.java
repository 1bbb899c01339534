/*
 * Feeds a ListView with one fixed header view at position 0, followed by diary rows built from an
 * appended list. setAdapterData adds diaries and getCount reports them plus one. getView shifts
 * the position down by one to pick the diary, then fills in a date, a shortened text and up to two
 * images loaded through BitmapUtils. The image strip size is computed once in the constructor and
 * applied to each freshly inflated row.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.MainDiaryBean;
import com.velnevio.conbio.context.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainDiaryAdapter extends BaseAdapter {
	private Context context;
	private View headView;
	private List<MainDiaryBean.Diary> list;
	private BitmapUtils utils;
	private SimpleDateFormat format;
	private LinearLayout.LayoutParams params;

	public MainDiaryAdapter(Context context, View headView) {
		this.context = context;
		this.headView = headView;
		this.list = new ArrayList<MainDiaryBean.Diary>();
		this.utils = new BitmapUtils(context);
		// 设置布局参数
		Point point = MyApplication.getSize();
		// The image strip is as wide as the x value of MyApplication.getSize() and half as tall;
		// for x = 1080 that is 1080 by 540.
		params = new LinearLayout.LayoutParams(point.x, point.x / 2);
		format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
	}

	/**
	 * 设置 ListView 的数据
	 * 
	 * @param list
	 *            获取的日记数据的集合
	 */
	public void setAdapterData(List<MainDiaryBean.Diary> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		// Appends rather than replaces, and null or empty input is ignored; no
		// notifyDataSetChanged is called here, so new rows appear only after a refresh triggered
		// elsewhere.
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		// The extra slot is the header, so an empty list still yields a count of 1 and position n
		// maps to item n - 1.
		return list == null ? 1 : list.size() + 1;
	}

	@Override
	public MainDiaryBean.Diary getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0) {
			return headView;
		} else {
			// A recycled view without ll_img, such as the header view handed back for reuse,
			// cannot be bound as a row, so a new row is inflated and sized instead.
			if (convertView == null || convertView.findViewById(R.id.ll_img) == null) {
				convertView = View.inflate(context, R.layout.item_main_diary, null);
				convertView.findViewById(R.id.ll_img).setLayoutParams(params);
			}
			TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_diary_time);
			TextView mTvContent = (TextView) convertView
					.findViewById(R.id.tv_diary_content);
			LinearLayout mLlImg = (LinearLayout) convertView.findViewById(R.id.ll_img);
			ImageView mIvLeft = (ImageView) convertView.findViewById(R.id.iv_left_img);
			ImageView mIvRight = (ImageView) convertView
					.findViewById(R.id.iv_right_img);
			// 获取条目数据
			MainDiaryBean.Diary diary = getItem(position - 1);
			// 设置数据
			mTvTime.setText(format.format(diary.time));
			if (!TextUtils.isEmpty(diary.content)) {
				// Texts of ten or more characters are cut to the first ten plus "..."; a
				// 12-character entry shows 10 characters and "...", and exactly 10 characters also
				// gets "...".
				if (diary.content.length() >= 10) {
					mTvContent.setText(diary.content.substring(0, 10) + "...");
				} else
					mTvContent.setText(diary.content);
			} else {
				mTvContent.setText("");
			}
			// 判断是否还有图片
			if (TextUtils.isEmpty(diary.attachmentPath1)) {
				mLlImg.setVisibility(View.GONE);
			} else {
				mLlImg.setVisibility(View.VISIBLE);
				// 设置第一张
				utils.display(mIvLeft, diary.attachmentPath1);
				// 判断第二张
				if (TextUtils.isEmpty(diary.attachmentPath2)) {
					// INVISIBLE keeps the right image's space in the strip, while GONE on ll_img
					// above removes the whole strip when there is no first image.
					mIvRight.setVisibility(View.INVISIBLE);
				} else {
					mIvRight.setVisibility(View.VISIBLE);
					utils.display(mIvRight, diary.attachmentPath2);
				}
			}
		}
		return convertView;
	}
}
