/*
 * Login screen with two paths that end in the same handler. The login button posts the trimmed
 * phone number and the password through ApiRequest.login. The WeChat button starts WechatUtils
 * login, and mReceiver forwards the code carried by a later WECHAT_CODE broadcast to
 * ApiRequest.wechatLogin. On success, LoginHttpHandler stores the parsed UserBean in
 * AccountHelper, broadcasts USER_CHANGE and closes the screen. The receiver is registered from
 * onCreate until onDestroy.
 */
package com.velnevio.conbio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.UserBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.AccountHelper;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.utils.WechatUtils;

//登录
public class LoginActivity extends BaseHeadActivity {

	@ViewInject(R.id.et_username)
	private EditText mEtUsername;
	@ViewInject(R.id.et_password)
	private EditText mEtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		showTitle("登录");

		IntentFilter filter = new IntentFilter("com.velnevio.conbio.action.WECHAT_CODE");
		// 只接收本应用发出的广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
	}

	@OnClick(R.id.tv_login)
	private void onLogin(View view) {
		String username = mEtUsername.getText().toString().trim();
		// Unlike the username, the password is not trimmed, so any spaces in it are sent as typed.
		String password = mEtPassword.getText().toString();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			ToastHelper.ShowToast("请输入手机号和密码", mContext);
		} else {
			ApiRequest.login(mContext, username, password, new LoginHttpHandler(mContext));
		}
	}

	@OnClick(R.id.ll_wechat_login)
	private void onWechatLogin(View view) {
		new WechatUtils(this).login();
	}

	// 微信授权后拿到code登录
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.velnevio.conbio.action.WECHAT_CODE")) {
				// The code comes from the "extra_wechat_code" extra and goes to the same
				// LoginHttpHandler as a password login.
				ApiRequest.wechatLogin(mContext, intent.getStringExtra("extra_wechat_code"),
						new LoginHttpHandler(mContext));
			}
		}
	};

	private class LoginHttpHandler extends JsonHttpHandler {

		public LoginHttpHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			// The user is stored before USER_CHANGE is sent, so receivers of the broadcast already
			// find the new user in AccountHelper.
			AccountHelper.setUser(new Gson().fromJson(response, UserBean.class));
			sendBroadcast(new Intent("com.velnevio.conbio.action.USER_CHANGE"));
			finish();
		}
	}
}
