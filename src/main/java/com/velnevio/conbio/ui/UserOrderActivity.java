/*
 * Hosts three UserOrderFragment tabs, one for each of the types ALL, WAIT and PAY, inside
 * R.id.fl_user_order. Tabs switch by hiding and showing fragments rather than replacing them. Each
 * fragment is added only on first visit, under a tag equal to its tab index, so after recreation
 * onCreate finds the restored fragments by tag instead of adding duplicates. index and mFlFrom
 * track the visible tab, and the saved index is replayed through changePage.
 */
package com.velnevio.conbio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.ui.fragment.UserOrderFragment;

public class UserOrderActivity extends BaseHeadActivity {

	@ViewInject(R.id.tv_all)
	private TextView mTvAll;
	@ViewInject(R.id.tv_wait)
	private TextView mTvWait;
	@ViewInject(R.id.tv_pay)
	private TextView mTvPay;

	@ViewInject(R.id.v_all)
	private View mVAll;
	@ViewInject(R.id.v_wait)
	private View mVWait;
	@ViewInject(R.id.v_pay)
	private View mVPay;

	private FragmentManager mFM;

	private Fragment mFlAll;
	private Fragment mFlWait;
	private Fragment mFlPay;
	/**
	 * mFlFrom is the fragment currently shown, and mFlTo is the one being switched to.
	 */
	private Fragment mFlTo;
	private Fragment mFlFrom;

	/**
	 * The visible tab, from 0 to 2; it is saved in onSaveInstanceState.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_order);
		ViewUtils.inject(this);
		showTitle("我的预约");

		mFM = this.getSupportFragmentManager();
		// 界面重建时取回恢复的页面，不再重复添加
		mFlAll = mFM.findFragmentByTag("0");
		mFlWait = mFM.findFragmentByTag("1");
		mFlPay = mFM.findFragmentByTag("2");
		if (mFlAll == null) {
			mFlAll = new UserOrderFragment(UserOrderFragment.USER_ORDER_TYPE_ALL);
			mFM.beginTransaction().add(R.id.fl_user_order, mFlAll, "0").commit();
		}
		// Startup assumes tab 0, and changePage moves away from it when a different tab was saved.
		mFlFrom = mFlAll;
		index = 0;
		if (savedInstanceState != null) {
			changePage(savedInstanceState.getInt("index"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
	}

	@OnClick(R.id.ll_order_all)
	private void onAll(View view) {
		changePage(0);
	}

	@OnClick(R.id.ll_order_wait)
	private void onWait(View view) {
		changePage(1);
	}

	@OnClick(R.id.ll_order_pay)
	private void onPay(View view) {
		changePage(2);
	}

	private void changePage(int page) {
		// Selecting the tab that is already shown does nothing and commits no transaction.
		if (index != page) {
			// Gives the old tab's label the unselected color and hides its indicator.
			switch (index) {
			case 0:
				mTvAll.setTextColor(0xFF787878);
				mVAll.setVisibility(View.GONE);
				break;
			case 1:
				mTvWait.setTextColor(0xFF787878);
				mVWait.setVisibility(View.GONE);
				break;
			case 2:
				mTvPay.setTextColor(0xFF787878);
				mVPay.setVisibility(View.GONE);
				break;
			}
			switch (page) {
			case 0:
				mTvAll.setTextColor(0xFFF3A278);
				mVAll.setVisibility(View.VISIBLE);
				mFlTo = mFlAll;
				break;
			case 1:
				mTvWait.setTextColor(0xFFF3A278);
				mVWait.setVisibility(View.VISIBLE);
				// The fragment is created only the first time its tab is opened.
				if (mFlWait == null) {
					mFlWait = new UserOrderFragment(UserOrderFragment.USER_ORDER_TYPE_WAIT);
				}
				mFlTo = mFlWait;
				break;
			case 2:
				mTvPay.setTextColor(0xFFF3A278);
				mVPay.setVisibility(View.VISIBLE);
				if (mFlPay == null) {
					mFlPay = new UserOrderFragment(UserOrderFragment.USER_ORDER_TYPE_PAY);
				}
				mFlTo = mFlPay;
				break;
			}

			FragmentTransaction transaction = mFM.beginTransaction();
			// For example, on the first switch from tab 0 to tab 2, mFlPay is new and not yet
			// added, so tab 0 is hidden and mFlPay is added with tag "2". Later switches only hide
			// and show.
			if (mFlTo.isAdded()) {
				transaction.hide(mFlFrom).show(mFlTo).commit();
			} else {
				transaction.hide(mFlFrom).add(R.id.fl_user_order, mFlTo, String.valueOf(page)).commit();
			}
			mFlFrom = mFlTo;
			index = page;
		}
	}
}
