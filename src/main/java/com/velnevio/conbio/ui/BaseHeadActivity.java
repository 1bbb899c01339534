/*
 * Gives subclasses a shared header with a title, a back button and right-hand text or image, and
 * places each subclass layout inside the base layout's content area. onCreate inflates the base
 * layout through the superclass method. The overridden setContentView variants then route the
 * subclass's own layout into that area, so subclasses must call super.onCreate before
 * setContentView.
 */
package com.velnevio.conbio.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevio.conbio.R;

/**
 * 基类activity
 */
public class BaseHeadActivity extends FragmentActivity {

	/**
	 * Set before super.onCreate so subclasses and their callbacks can use it as their Context.
	 */
	public Context mContext;

	private TextView mTvTitle;
	private ImageView mImgBack;
	private TextView mTvRight;
	private ImageView mIvRight;
	private RelativeLayout mRlContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.base_head);
		initView();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with the content area as parent, but without attaching, gives the root layout
		// params from that parent; the View overload then passes those params to addView.
		View v = getLayoutInflater().inflate(layoutResID, mRlContent, false);
		setContentView(v);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, view.getLayoutParams());
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (mRlContent == null) {
			System.out.println("mRlContent");
		}
		if (view == null) {
			System.out.println("view");
		}
		if (params == null) {
			System.out.println("params");
		}
		mRlContent.addView(view, params);
	}

	/** 设置标题 */
	public void showTitle(String title) {
		mTvTitle.setText(title);
	}

	/** 按钮模式 */
	public void showHeadRight(String right, View.OnClickListener listener) {
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setText(right);
		mTvRight.setOnClickListener(listener);
	}

	public ImageView getHeadRight() {
		return mIvRight;
	}

	/** 获取按钮 */
	public TextView getHeadRight(String text) {
		mTvRight.setText(text);
		return mTvRight;
	}

	public ImageView getHeadBack() {
		return mImgBack;
	}

	/**
	 * Looks the view up on each call and makes it visible.
	 */
	public TextView getBtnImageSelect() {
		TextView mTvImageSelect = (TextView) findViewById(R.id.tv_image_select);
		mTvImageSelect.setVisibility(View.VISIBLE);
		return mTvImageSelect;
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_head_title);

		mImgBack = (ImageView) findViewById(R.id.img_head_back);
		mTvRight = (TextView) findViewById(R.id.tv_head_right);
		mIvRight = (ImageView) findViewById(R.id.iv_head_right);
		mRlContent = (RelativeLayout) findViewById(R.id.rl_content_area);
		mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
