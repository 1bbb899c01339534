/*
 * Shows a scrolling list of case posts built from CaseListBean.Case. setListData appends each page
 * to the existing rows rather than replacing them. Each row shows an avatar, a nickname, a content
 * preview cut to ten characters, and a strip of up to two attachment images. The strip is as wide
 * as the screen and half as high.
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
import com.velnevio.conbio.bean.CaseListBean;
import com.velnevio.conbio.context.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class CaseAdapter extends BaseAdapter {

	private Context context;
	private List<CaseListBean.Case> list;
	private BitmapUtils mUtils;
	private LinearLayout.LayoutParams params;

	public CaseAdapter(Context context) {
		this.context = context;
		list = new ArrayList<CaseListBean.Case>();
		mUtils = new BitmapUtils(context);
		Point size = MyApplication.getSize();
		// Full screen width by half of it, so a 1080-pixel screen gives a 1080x540 strip.
		params = new LinearLayout.LayoutParams(size.x,
				size.x / 2);
	}

	public void setListData(List<CaseListBean.Case> list) {
		// A null or empty page is ignored without a refresh, and the rows already shown are kept.
		if (list == null || list.size() == 0) {
			return;
		}
		// Appends rather than replaces, so passing the same page twice shows its rows twice.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public CaseListBean.Case getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_case, null);
			convertView.findViewById(R.id.ll_case_image)
					.setLayoutParams(params);
		}
		LinearLayout mLlImage = (LinearLayout) convertView
				.findViewById(R.id.ll_case_image);
		ImageView mIvUser = (ImageView) convertView
				.findViewById(R.id.iv_user_head);
		TextView mTvName = (TextView) convertView
				.findViewById(R.id.tv_user_name);
		TextView mTvContent = (TextView) convertView
				.findViewById(R.id.tv_content);
		ImageView mIvLeft = (ImageView) convertView
				.findViewById(R.id.iv_case_left);
		ImageView mIvRight = (ImageView) convertView
				.findViewById(R.id.iv_case_right);
		CaseListBean.Case bean = getItem(position);
		mUtils.display(mIvUser, bean.portrait);
		mTvName.setText(bean.nickName);
		if(!TextUtils.isEmpty(bean.content)) {
			// Exactly ten characters also gets the ellipsis: "abcdefghij" becomes "abcdefghij...",
			// while a nine-character text is shown whole.
			if(bean.content.length() >= 10) {
				mTvContent.setText(bean.content.substring(0, 10) + "...");
			} else {
				mTvContent.setText(bean.content);
			}
		} else {
			// Clears the text so a recycled row does not keep the previous post's content.
			mTvContent.setText("");
		}
		// The whole strip is hidden when the first attachment is empty, whatever the second holds.
		if (TextUtils.isEmpty(bean.attachmentPath1)) {
			mLlImage.setVisibility(View.GONE);
		} else {
			mLlImage.setVisibility(View.VISIBLE);
			mUtils.display(mIvLeft, bean.attachmentPath1);
			if (TextUtils.isEmpty(bean.attachmentPath2)) {
				// INVISIBLE rather than GONE keeps the right slot's space in the layout.
				mIvRight.setVisibility(View.INVISIBLE);
			} else {
				// Visibility is set back to VISIBLE because a recycled row may have hidden this
				// slot.
				mUtils.display(mIvRight, bean.attachmentPath2);
				mIvRight.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}
