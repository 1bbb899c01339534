/*
 * Hosts three tab fragments in R.id.fl_main. Switching hides the current fragment and then shows
 * or adds the target, so a tab keeps its state once it has been created. index and mFlFrom track
 * the selected tab. changePage resets the old tab's icon and colour, highlights the new one, then
 * commits the transaction. Fragments are tagged "0", "1" and "2" by tab index, so a recreated
 * activity finds them again, and onCreate restores the saved index.
 */
package com.velnevio.conbio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.ui.fragment.MainHomeFragment;
import com.velnevio.conbio.ui.fragment.MainProjectFragment;
import com.velnevio.conbio.ui.fragment.MainUserFragment;
import com.velnevio.conbio.utils.AccountHelper;

/**
 * 主页：首页、项目、我的
 */
public class MainActivity extends FragmentActivity {

	@ViewInject(R.id.iv_home)
	private ImageView mIvHome;
	@ViewInject(R.id.tv_home)
	private TextView mTvHome;
	@ViewInject(R.id.iv_project)
	private ImageView mIvProject;
	@ViewInject(R.id.tv_project)
	private TextView mTvProject;
	@ViewInject(R.id.iv_user)
	private ImageView mIvUser;
	@ViewInject(R.id.tv_user)
	private TextView mTvUser;

	private FragmentManager mFM;

	private Fragment mFlHome;
	private Fragment mFlProject;
	private Fragment mFlUser;
	private Fragment mFlTo;
	private Fragment mFlFrom;

	/**
	 * Selected tab: 0 is home, 1 is project, 2 is user. It is saved in onSaveInstanceState.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);

		mFM = this.getSupportFragmentManager();
		// 界面重建时取回恢复的页面，不再重复添加
		mFlHome = mFM.findFragmentByTag("0");
		mFlProject = mFM.findFragmentByTag("1");
		mFlUser = mFM.findFragmentByTag("2");
		if (mFlHome == null) {
			mFlHome = new MainHomeFragment();
			mFM.beginTransaction().add(R.id.fl_main, mFlHome, "0").commit();
		}
		mFlFrom = mFlHome;
		// Home is always the starting tab. A restored index of 0 therefore changes nothing, while
		// a saved 2 finds mFlUser by tag "2", sees it is already added, hides home and shows it
		// without adding a second copy.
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

	@OnClick(R.id.ll_home)
	private void onHome(View view) {
		changePage(0);
	}

	@OnClick(R.id.ll_project)
	private void onProject(View view) {
		// 通知项目页刷新
		sendBroadcast(new Intent("com.velnevio.conbio.action.CLICK_MAIN_PROJECT"));
		// The broadcast is sent even when the project tab is already selected, in which case
		// changePage does nothing.
		changePage(1);
	}

	@OnClick(R.id.ll_user)
	private void onUser(View view) {
		changePage(2);
	}

	@OnClick(R.id.iv_diary)
	private void onDiary(View view) {// 写日志
		// Writing a diary needs a logged-in user; otherwise the login screen opens instead.
		if (AccountHelper.isLogin()) {
			startActivity(new Intent(this, AddDiaryActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	private void changePage(int page) {
		// Selecting the current tab again does nothing, so hide and show never run on the same
		// fragment.
		if (index != page) {
			switch (index) {
			case 0:
				mIvHome.setImageResource(R.drawable.icon_home);
				mTvHome.setTextColor(0xFF787878);
				break;
			case 1:
				mIvProject.setImageResource(R.drawable.icon_project);
				mTvProject.setTextColor(0xFF787878);
				break;
			case 2:
				mIvUser.setImageResource(R.drawable.icon_user);
				mTvUser.setTextColor(0xFF787878);
				break;
			}
			switch (page) {
			case 0:
				mIvHome.setImageResource(R.drawable.icon_home_select);
				mTvHome.setTextColor(0xFFF3A278);
				mFlTo = mFlHome;
				break;
			case 1:
				mIvProject.setImageResource(R.drawable.icon_project_select);
				mTvProject.setTextColor(0xFFF3A278);
				// The fragment is created on the first visit and added to the container only by
				// the transaction below.
				if (mFlProject == null) {
					mFlProject = new MainProjectFragment();
				}
				mFlTo = mFlProject;
				break;
			case 2:
				mIvUser.setImageResource(R.drawable.icon_user_select);
				mTvUser.setTextColor(0xFFF3A278);
				if (mFlUser == null) {
					mFlUser = new MainUserFragment();
				}
				mFlTo = mFlUser;
				break;
			}

			FragmentTransaction transaction = mFM.beginTransaction();
			// A fragment that is already added is only shown. A new one is added with its tab
			// index as its tag, which onCreate uses to find it after recreation.
			if (mFlTo.isAdded()) {
				transaction.hide(mFlFrom).show(mFlTo).commit();
			} else {
				transaction.hide(mFlFrom).add(R.id.fl_main, mFlTo, String.valueOf(page)).commit();
			}
			// mFlFrom now points to the shown fragment, so the next switch hides it.
			mFlFrom = mFlTo;
			index = page;
		}
	}
}
