/*
 * Feeds a ListView with an optional header view at position 0, followed by rows of users' diaries,
 * each showing a portrait, a name, a shortened text and up to two images. setAdapterData installs
 * the first batch of data, addAdapterData appends later batches to it, and getView maps position n
 * to item n - 1. Each bound row gets click listeners that open MainDiaryActivity for the diary's
 * author or DiaryDetailActivity for the diary itself, passing the target as Intent extras.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.velnevio.conbio.bean.HomeBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.ui.DiaryDetailActivity;
import com.velnevio.conbio.ui.MainDiaryActivity;

import java.util.List;

public class MainHomeAdapter extends BaseAdapter {
	private Context mContext;
	private View headView;
	/**
	 * Stays null until setAdapterData receives a non-empty list.
	 */
	private List<HomeBean.Diarys> list;
	private BitmapUtils utils;
	private LinearLayout.LayoutParams params;

	public MainHomeAdapter(Context context, View headView) {
		this.mContext = context;
		this.headView = headView;
		this.utils = new BitmapUtils(context);
		// 设置布局参数
		Point point = MyApplication.getSize();
		params = new LinearLayout.LayoutParams(point.x, point.x / 2);
	}

	/**
	 * 设置 ListView 适配器数据
	 * 
	 * @param list
	 *            日记的列表数据
	 */
	public void setAdapterData(List<HomeBean.Diarys> list) {
		if (list == null || list.size() == 0)
			return;
		// Keeps a reference to the caller's list rather than a copy, so addAdapterData later
		// appends into that same list object.
		this.list = list;
	}

	/**
	 * 增加 ListView 适配器数据，用于加载更多时
	 * 
	 * @param list
	 *            加载更多获取到的数据
	 */
	public void addAdapterData(List<HomeBean.Diarys> list) {
		if (list == null || list.size() == 0)
			return;
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		// Counts one slot for a non-null header plus one per diary; a header and 8 diaries give 9,
		// and getView shifts positions 1 to 8 onto items 0 to 7.
		int count = 0;
		if (headView != null)
			count++;
		if (list != null)
			count += list.size();
		return count;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0) {
			return headView;
		} else {
			// A recycled view lacking ll_img, such as the header view, is replaced by a freshly
			// inflated row sized with the shared params.
			if (convertView == null || convertView.findViewById(R.id.ll_img) == null) {
				convertView = View.inflate(mContext, R.layout.item_main_home, null);
				convertView.findViewById(R.id.ll_img).setLayoutParams(params);
			}
			ImageView mIvHead = (ImageView) convertView.findViewById(R.id.iv_user_head);
			TextView mTvName = (TextView) convertView.findViewById(R.id.tv_user_name);
			TextView mTvContent = (TextView) convertView
					.findViewById(R.id.tv_diary_content);
			LinearLayout mLlImg = (LinearLayout) convertView.findViewById(R.id.ll_img);
			ImageView mIvLeft = (ImageView) convertView.findViewById(R.id.iv_left_img);
			ImageView mIvRight = (ImageView) convertView
					.findViewById(R.id.iv_right_img);
			// 获取条目数据
			HomeBean.Diarys diary = getItem(position - 1);
			// 设置数据
			utils.display(mIvHead, diary.userPortrait);
			mTvName.setText(diary.username);
			if (!TextUtils.isEmpty(diary.content)) {
				if (diary.content.length() >= 10) {
					// Texts of ten or more characters are cut to their first ten plus "...".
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
					// above removes the whole strip.
					mIvRight.setVisibility(View.INVISIBLE);
				} else {
					mIvRight.setVisibility(View.VISIBLE);
					utils.display(mIvRight, diary.attachmentPath2);
				}
			}
			// 设置点击效果
			ClickUserLintener userListener = new ClickUserLintener(diary.userCode);
			mIvHead.setOnClickListener(userListener);
			mTvName.setOnClickListener(userListener);
			ClickDiaryLintener diaryListener = new ClickDiaryLintener(diary.id);
			mTvContent.setOnClickListener(diaryListener);
			mLlImg.setOnClickListener(diaryListener);
		}
		return convertView;
	}

	private class ClickUserLintener implements View.OnClickListener {
		String code;

		public ClickUserLintener(String code) {
			super();
			this.code = code;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, MainDiaryActivity.class);
			// The author's user code travels under the extra_user_code key.
			intent.putExtra("extra_user_code", code);
			mContext.startActivity(intent);
		}
	}

	private class ClickDiaryLintener implements View.OnClickListener {
		int id;

		public ClickDiaryLintener(int id) {
			super();
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, DiaryDetailActivity.class);
			intent.putExtra("extra_diary_id", id);
			// Along with the diary id, extra_user_type is always sent as 0.
			intent.putExtra("extra_user_type", 0);
			mContext.startActivity(intent);
		}
	}
}
