/*
 * Shows the current user's avatar and name on the user tab and routes taps to the user screens.
 * initUser reads the user from AccountHelper into the user field. Most click handlers check that
 * field and open LoginActivity when it is null. A receiver for the user-change and logout actions
 * reruns initUser, so the header and the login checks follow the account without rebuilding the
 * view.
 */
package com.velnevio.conbio.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.UserBean;
import com.velnevio.conbio.ui.LoginActivity;
import com.velnevio.conbio.ui.SetActivity;
import com.velnevio.conbio.ui.UserDetailActivity;
import com.velnevio.conbio.ui.UserDiaryActivity;
import com.velnevio.conbio.ui.UserHistoryActivity;
import com.velnevio.conbio.ui.UserOrderActivity;
import com.velnevio.conbio.utils.AccountHelper;
import com.velnevio.conbio.widget.CircleImageView;

public class MainUserFragment extends Fragment {

	@ViewInject(R.id.civ_head_img)
	private CircleImageView mCivHeadImg;
	@ViewInject(R.id.tv_username)
	private TextView mTvUsername;

	private BitmapUtils mUtils;
	/**
	 * Snapshot taken in initUser; null means no signed-in user, and this is the value the click
	 * handlers test, so it is only as current as the last initUser call.
	 */
	private UserBean user;
	
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reuses the view built earlier; detaching it from its old parent lets the new container
		// add it again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			super.onCreateView(inflater, container, savedInstanceState);

			rootView = inflater.inflate(R.layout.fragment_main_user, container,
					false);

			// Must run before initUser, which writes to the injected views.
			ViewUtils.inject(this, rootView);
			
			IntentFilter filter = new IntentFilter("com.velnevio.conbio.action.USER_CHANGE");
			filter.addAction("com.velnevio.conbio.action.USER_LOGOUT");

			getActivity().registerReceiver(mReceiver, filter);

			// Created before initUser because the avatar is loaded through it.
			mUtils = new BitmapUtils(getActivity());

			initUser();
		}
		return rootView;
	}

	private void initUser() {
		user = AccountHelper.getUser();
		// With no user, the header shows the launcher icon and a not-logged-in label.
		if (user == null) {
			mCivHeadImg.setImageResource(R.drawable.ic_launcher);
			mTvUsername.setText("未登录");
		} else {
			// An empty portrait falls back to the launcher icon, and an empty nickname falls back
			// to the username.
			if (!TextUtils.isEmpty(user.getPortrait())) {
				mUtils.display(mCivHeadImg, user.getPortrait());
			} else {
				mCivHeadImg.setImageResource(R.drawable.ic_launcher);
			}

			if (!TextUtils.isEmpty(user.getNickName())) {
				mTvUsername.setText(user.getNickName());
			} else {
				mTvUsername.setText(user.getUsername());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions end in the same refresh, which also updates the user field that the
			// click checks read.
			if (action.equals("com.velnevio.conbio.action.USER_CHANGE")
					|| action.equals("com.velnevio.conbio.action.USER_LOGOUT")) {
				initUser();
			}
		}

	};
	
	/**
	 * The header row and the detail entry both open the user detail screen, or the login screen
	 * when no user is loaded.
	 */
	@OnClick(R.id.rl_user)
	private void onUser(View view) {
		if (user == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			startActivity(new Intent(getActivity(), UserDetailActivity.class));
		}
	}
	
	@OnClick(R.id.tv_user_order)
	private void onUserOrder(View view) {
		if (user == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			startActivity(new Intent(getActivity(), UserOrderActivity.class));
		}
	}
	
	@OnClick(R.id.tv_user_diary)
	private void onUserDiary(View view) {
		if (user == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			startActivity(new Intent(getActivity(), UserDiaryActivity.class));
		}
	}
	
	/**
	 * Unlike the other account entries, history opens without a login check.
	 */
	@OnClick(R.id.tv_user_history)
	private void onUserHistory(View view) {		
		startActivity(new Intent(getActivity(), UserHistoryActivity.class));
	}
	
	@OnClick(R.id.tv_user_detail)
	private void onUserDetail(View view) {
		if (user == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			startActivity(new Intent(getActivity(), UserDetailActivity.class));
		}
	}
	
	/**
	 * Settings also opens whatever the login state.
	 */
	@OnClick(R.id.rl_user_info_set)
	private void onSet(View view) {
		Intent intent = new Intent(getActivity(), SetActivity.class);
		startActivity(intent);
	}
}
