/*
 * Measures with an AT_MOST height of Integer.MAX_VALUE >> 2, large enough that the grid reports
 * all its rows, so a surrounding ScrollView does the scrolling.
 */
package com.velnevio.conbio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView，显示全部内容，自身不滚动
 */
public class ScrollDisableGridView extends GridView {

	public ScrollDisableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
