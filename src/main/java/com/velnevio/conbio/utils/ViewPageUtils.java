/*
 * Runs an image banner on a ViewPager that looks endless: the adapter reports 30000 pages and maps
 * each position onto a short list of views by remainder. The constructor attaches the page
 * listener, builds one indicator view per image plus enough repeated image views, and opens far
 * from position zero so the user can swipe both ways. The page listener lights the dot for the
 * position modulo the image count and stores the raw position in index.
 */
package com.velnevio.conbio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.velnevio.conbio.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPageUtils {
    private Context context;
    private ViewPager mViewPage;
    private LinearLayout mLlGroup;

    private List<View> views;
    private List<ImageView> groups;
    private List<String> images;
    private BitmapUtils mUtils;

    /**
     * count is the number of built views, group is the number of images, and index is the last
     * selected raw pager position.
     */
    private int count = 0;
    private int group = 0;
    private int index = 0;

    public ViewPageUtils(Context context, ViewPager mViewPage, LinearLayout mLlGroup, List<String> images) {
        this.context = context;
        this.mViewPage = mViewPage;
        this.mLlGroup = mLlGroup;
        this.images = images;

        mUtils = new BitmapUtils(context);
        views = new ArrayList<View>();
        groups = new ArrayList<ImageView>();

        // 先设监听，初始页的小圆点也能点亮
        mViewPage.setOnPageChangeListener(new GuidePageChangeListener());

        init();
    }

    private void init() {
        mViewPage.removeAllViews();
        mLlGroup.removeAllViews();
        views.clear();
        groups.clear();

        if (images == null || images.size() == 0) {
            return;
        }
        group = images.size();

        initGroup();

        // Adds whole copies of the image list until at least five views exist; two images give six
        // views. This keeps the pages alive at the same time mapped to different view instances,
        // since a view can have only one parent.
        while (views.size() < 5) {
            initView();
        }
        count = views.size();
        mViewPage.setAdapter(new AdvertAdapter());

        // Because count is a multiple of the image count, position 420 shows image 420 mod n,
        // which is the first image for 2, 3, 4 or 5 images.
        index = 420;
        mViewPage.setCurrentItem(index, false);
    }

    private void initGroup() {
        ImageView img;
        for (int i = 0; i < group; i++) {
            img = (ImageView) View.inflate(context, R.layout.item_group_in, null);
            groups.add(img);
            mLlGroup.addView(img);
        }
    }

    private void initView() {
        ImageView mImage;
        for (String image : images) {
            mImage = new ImageView(context);
            mUtils.display(mImage, image);
            views.add(mImage);
        }
    }

    public void onViewPageClickListener(int position) {

    }

    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Works as a dot index because each block of views repeats the images in order; with
            // three images, position 421 lights dot 1.
            index = arg0 % group;
            for (int i = 0; i < groups.size(); i++) {
                if (index == i) {
                    groups.get(i).setImageResource(R.drawable.icon_btn_out);
                } else {
                    groups.get(i).setImageResource(R.drawable.icon_btn_in);
                }
            }
            index = arg0;
        }
    }

    private class AdvertAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports a fixed 30000 pages so swiping seems unbounded; positions are folded onto
            // the views list by remainder.
            return views == null ? 0 : 30000;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            position %= count;
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With six views, position 421 uses view 1.
            position %= count;
            View view = views.get(position);
            container.addView(view);
            return view;
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
            super.handleMessage(msg);
        }
    };
}
