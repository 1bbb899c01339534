/*
 * Shows the logged-in user's portrait, nickname and username as read from AccountHelper, and lets
 * the user go on to change the username or log out. While the screen lives it listens for the
 * USER_CHANGE broadcast and reloads those fields when it arrives. Logging out clears the stored
 * account, broadcasts USER_LOGOUT and closes the screen.
 */
package com.velnevio.conbio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.UserBean;
import com.velnevio.conbio.utils.AccountHelper;
import com.velnevio.conbio.widget.CircleImageView;

//个人资料
public class UserDetailActivity extends BaseHeadActivity {

	@ViewInject(R.id.civ_head_img)
	private CircleImageView mCivHeadImg;
	@ViewInject(R.id.tv_nickname)
	private TextView mTvNickname;
	@ViewInject(R.id.tv_username)
	private TextView mTvUsername;

	private BitmapUtils mUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		ViewUtils.inject(this);
		showTitle("个人资料");

		mUtils = new BitmapUtils(mContext);
		initUser();

		IntentFilter filter = new IntentFilter("com.velnevio.conbio.action.USER_CHANGE");
		// Registered here and unregistered in onDestroy, so the shown profile follows changes only
		// while this screen exists.
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private void initUser() {
		// Expects a logged-in user, since AccountHelper.getUser gives null when no user is saved.
		UserBean user = AccountHelper.getUser();
		// An empty portrait skips loading and leaves the view's current image.
		if (!TextUtils.isEmpty(user.getPortrait())) {
			mUtils.display(mCivHeadImg, user.getPortrait());
		}
		mTvNickname.setText(user.getNickName());
		mTvUsername.setText(user.getUsername());
	}

	@OnClick(R.id.ll_username)
	private void onUsername(View view) {// 修改手机号
		startActivity(new Intent(mContext, CheckUsernameActivity.class));
	}

	@OnClick(R.id.tv_logout)
	private void onLogout(View view) {// 退出登录
		// The account is cleared before the broadcast, so receivers that call
		// AccountHelper.isLogin already see false.
		AccountHelper.logout();
		sendBroadcast(new Intent("com.velnevio.conbio.action.USER_LOGOUT"));
		finish();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.velnevio.conbio.action.USER_CHANGE")) {
				initUser();
			}
		}
	};
}
