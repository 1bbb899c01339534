/*
 * Runs an auto-scrolling image banner on a ViewPager that wraps around at both ends, with one
 * indicator dot per image and an optional caption. initData builds the pages and attaches the
 * touch and page listeners. When there are several images, the page list gets a copy of the last
 * image in front and a copy of the first image behind. After a scroll settles on one of those
 * copies, the page listener jumps silently to the matching real page. The shared index field holds
 * the current page and feeds both the auto-advance handler and the click mapping. A handler
 * message that reposts itself advances one page every five seconds; touch-down pauses it and
 * touch-up resumes it two seconds later.
 */
package com.velnevio.conbio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velnevio.conbio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部图片帮助类
 * 1.自动切换
 * 2.无限滚动
 * 3.小圆点指示
 */
@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class ViewPageHelper {
	// Message codes for mHandler: advance a page, pause on finger down, resume on finger up.
	private static final int TURN_TO_NEXT = 0;
	private static final int TOUCH_DOWN = 1;
	private static final int TOUCH_UP = 2;

	private Context mContext;
	private BitmapUtils mUtils;
	private TextView mTvTitle;
	private LinearLayout mLlGroup;
	public ViewPager mViewPage;

	private List<View> bannersView;
	public List<String> images;
	private List<String> titles;
	private ImageView[] imageViews = null;
	private ImageView imageView = null;

	// Current pager position counted in padded pages, where page 1 is the first real image;
	// onPageSelected and the wrap jumps write it, and auto-advance and click mapping read it.
	private int index = 1;
	// Takes 0 after landing on the leading copy, 1 after the trailing copy and 2 on a real page.
	// It takes 3 while a silent wrap jump is under way, so the jump's own selection event leaves
	// the dots alone. It stays -1 until the first selection.
	private int scrollState = -1;
	private boolean hasTitle = false;

	// Starts the auto-advance chain at once. The handler skips the page turn while mViewPage is
	// null, so turns only take effect after initData, but the five-second repost keeps running.
	public ViewPageHelper() {
		Message msgTurn = new Message();
		msgTurn.what = TURN_TO_NEXT;
		mHandler.sendMessage(msgTurn);
	}

	public void initData(Context context, ViewPager mViewPage, LinearLayout mLlGroup, List<String> images) {
		this.mContext = context;
		this.mViewPage = mViewPage;
		this.mLlGroup = mLlGroup;
		this.images = images;

		mUtils = new BitmapUtils(context);
		bannersView = new ArrayList<View>();

		initViewPager();

		mViewPage.setOnTouchListener(new HomeBannersTouchListener());
		mViewPage.setOnPageChangeListener(new GuidePageChangeListener());
	}

	// titles must hold at least one entry per image, because onPageSelected reads
	// titles.get(current) for current values up to images.size() - 1.
	public void setTitle(TextView mTvTitle, List<String> titles) {
		mTvTitle.setText(titles.get(0));
		this.mTvTitle = mTvTitle;
		this.titles = titles;
		this.hasTitle = true;
	}

	public void initViewPager() {
		// A missing pager or an empty image list builds nothing and leaves any earlier pages in
		// place.
		if (mViewPage == null || images == null || images.size() == 0) {
			return;
		} else if (images.size() != 1) {
			// Clears old pages, dots and views so that calling this again rebuilds from the
			// current images list.
			mViewPage.removeAllViews();
			mLlGroup.removeAllViews();
			bannersView.clear();

			mViewPage.setFocusable(false);

			// 有多页时，显示小圆圈
			imageViews = new ImageView[images.size()];
			for (int i = 0; i < images.size(); i++) {
				imageView = new ImageView(mContext);

				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(55, 20));
				imageView.setPadding(15, 0, 15, 0);

				imageViews[i] = imageView;
				// The first dot starts lit because the pager opens on the first real image.
				if (i == 0) {
					imageViews[i].setImageResource(R.drawable.icon_btn_out);
				} else {
					imageViews[i].setImageResource(R.drawable.icon_btn_in);
				}
				mLlGroup.addView(imageViews[i]);
			}
			mUtils.display(mViewPage, images.get(0));

			// 将图片填充到viewpage中
			initImages();

			AdvertAdapter adapter = new AdvertAdapter(bannersView);
			mViewPage.setAdapter(adapter);

			// Page 1 is the first real image, because page 0 holds the copy of the last one; false
			// skips the scroll animation.
			index = 1;
			mViewPage.setCurrentItem(index, false);
		} else {
			// 当有图只有一页时，隐藏小圆点
			mViewPage.removeAllViews();
			mLlGroup.removeAllViews();
			bannersView.clear();

			ImageView imageView = new ImageView(mContext);
			mUtils.display(imageView, images.get(0));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			bannersView.add(imageView);

			AdvertAdapter adapter = new AdvertAdapter(bannersView);
			mViewPage.setAdapter(adapter);
		}
	}

	/**
	 * 初始化imageview集合，便于viewpage滚动，尾页到首页的无缝衔接
	 */
	private void initImages() {
		// 顶部(或底部)添加一张图，所以添加时，第一个加的是图片集中图片的末尾
		ImageView imgFrist = new ImageView(mContext);
		// For images A, B, C this builds C, A, B, C, A: five pages where 1 to 3 are real, and 0
		// and 4 let a swipe past either end land on a matching picture before the wrap jump.
		mUtils.display(imgFrist, images.get(images.size() - 1));
		imgFrist.setScaleType(ImageView.ScaleType.FIT_XY);
		bannersView.add(imgFrist);

		for (int i = 0; i < images.size(); i++) {
			ImageView imgMiddle = new ImageView(mContext);
			mUtils.display(imgMiddle, images.get(i));
			imgMiddle.setScaleType(ImageView.ScaleType.FIT_XY);
			bannersView.add(imgMiddle);
		}

		ImageView imgLast = new ImageView(mContext);
		mUtils.display(imgLast, images.get(0));
		imgLast.setScaleType(ImageView.ScaleType.FIT_XY);
		bannersView.add(imgLast);
	}

	/**
	 * 图片点击事件监听器
	 */
	public void onViewPageClickListener(int position) {

	}

	/**
	 * 滑动viewpage事件监听器
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// State 3 marks a selection caused by a wrap jump; the dots already match that image,
			// so only the state is reset.
			if (scrollState != 3) {
				index = arg0;
				int current;
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[i].setImageResource(R.drawable.icon_btn_in);
				}
				// With images A, B, C (five pages), page 0 lights dot 2, page 4 lights dot 0, and
				// pages 1 to 3 light dots 0 to 2.
				if (arg0 < 1) {
					scrollState = 0;
					current = imageViews.length - 1;
				} else if (arg0 > bannersView.size() - 2) {
					scrollState = 1;
					current = 0;
				} else {
					scrollState = 2;
					current = arg0 - 1;
				}
				imageViews[current].setImageResource(R.drawable.icon_btn_out);
				if (hasTitle) {
					mTvTitle.setText(titles.get(current));
				}
			} else {
				scrollState = 2;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Jumps only once scrolling is idle, so the swipe onto the copy finishes first. Page 0
			// goes to size - 2 (page 3 for three images) and the last page goes to page 1, both
			// without animation.
			if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
				switch (scrollState) {
					case 0:
						scrollState = 3;
						index = bannersView.size() - 2;
						mViewPage.setCurrentItem(index, false);
						break;
					case 1:
						scrollState = 3;
						index = 1;
						mViewPage.setCurrentItem(index, false);
						break;
					case 2:
						break;
				}
			}
		}
	}

	private class AdvertAdapter extends PagerAdapter {

		private List<View> views = null;

		public AdvertAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the view itself, since instantiateItem returns that view.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each position owns one prebuilt view, which is added on demand and removed in
			// destroyItem rather than recreated.
			View view = views.get(position);
			container.addView(view);
			return view;
		}
	}

	/**
	 * 用来控制广告栏触摸滑动和点击效果的类
	 */
	public class HomeBannersTouchListener implements View.OnTouchListener {

		float oldX = 0;
		float newX = 0;
		/**
		 * Horizontal travel of less than 5 pixels between down and up counts as a tap rather than
		 * a swipe.
		 */
		float sens = 5;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldX = event.getX();

					// 手指按下暂停自动轮播
					Message msgPause = new Message();
					msgPause.what = TOUCH_DOWN;
					mHandler.sendMessage(msgPause);
					break;
				case MotionEvent.ACTION_UP:
					newX = event.getX();

					// With three images, index 4 (the trailing copy) reports position 0, index 0
					// reports 2, and index 2 reports 1.
					if (Math.abs(oldX - newX) < sens) {
						// 处理点击事件
						// 首尾两张是复制的：0 是最后一张，imageViews.length + 1 是第一张
						if (images.size() == 1 || index > imageViews.length) {
							onViewPageClickListener(0);
						} else if (index < 1) {
							onViewPageClickListener(imageViews.length - 1);
						} else {
							onViewPageClickListener(index - 1);
						}
					}
					oldX = 0;
					newX = 0;
					// 手指抬起恢复自动轮播
					Message msgResume = new Message();
					msgResume.what = TOUCH_UP;
					mHandler.sendMessage(msgResume);
					break;
			}
			// Returning false lets the ViewPager handle the same events as well, so swiping keeps
			// working.
			return false;
		}
	}

	// Bound to the looper of the thread that builds the helper. TURN_TO_NEXT reposts itself, so a
	// single chain runs from the constructor onward.
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TURN_TO_NEXT:
					// 自动轮播
					if (mViewPage != null) {
						// Animated move to the next padded page; reaching a copy triggers the wrap
						// jump in the page listener.
						mViewPage.setCurrentItem(index + 1);
					}

					Message msgTurn = new Message();
					msgTurn.what = TURN_TO_NEXT;
					mHandler.sendMessageDelayed(msgTurn, 5000);
					break;
				case TOUCH_DOWN:
					// 暂停
					mHandler.removeMessages(TURN_TO_NEXT);
					break;
				case TOUCH_UP:
					// 2秒后继续执行轮播
					Message msgResume = new Message();
					msgResume.what = TURN_TO_NEXT;
					mHandler.sendMessageDelayed(msgResume, 2000);
					break;
			}
			super.handleMessage(msg);
		}
	};
}
