/*
 * Places children left to right and starts a new row when the next child would pass the right
 * padding. onMeasure and onLayout run the same row-breaking walk over visible children, so the
 * measured height matches where children are placed. The gaps come from the fl_horizontalChildGap
 * and fl_verticalChildGap attributes, 0 when unset. GONE children take no space.
 */
package com.velnevio.conbio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velnevio.conbio.R;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换行
 */
public class BGAFlowLayout extends ViewGroup {

	private int mHorizontalChildGap;// 水平间距
	private int mVerticalChildGap;// 垂直间距

	public BGAFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BGAFlowLayout);
		mHorizontalChildGap = ta.getDimensionPixelSize(R.styleable.BGAFlowLayout_fl_horizontalChildGap, 0);
		mVerticalChildGap = ta.getDimensionPixelSize(R.styleable.BGAFlowLayout_fl_verticalChildGap, 0);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxRight = width - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// 放不下，换行
			if (left > getPaddingLeft() && left + child.getMeasuredWidth() > maxRight) {
				left = getPaddingLeft();
				top += lineHeight + mVerticalChildGap;
				lineHeight = 0;
			}
			// The gap is added after every child, so a trailing gap can reach past maxRight; it
			// only feeds the next break test.
			left += child.getMeasuredWidth() + mHorizontalChildGap;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Width is taken from the spec; height is the rows plus padding, limited or replaced by
		// the spec through resolveSize.
		setMeasuredDimension(width, resolveSize(top + lineHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the final width r - l rather than the measure spec, so rows break as in onMeasure
		// only when those widths agree.
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (left > getPaddingLeft() && left + child.getMeasuredWidth() > maxRight) {
				left = getPaddingLeft();
				top += lineHeight + mVerticalChildGap;
				lineHeight = 0;
			}
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + mHorizontalChildGap;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
