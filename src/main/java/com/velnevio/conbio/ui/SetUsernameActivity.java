/*
 * Lets the user move the account to a new mobile number in two steps. The send-code tap posts the
 * trimmed number through ApiRequest.userVerify and, on success, toasts the server's reply and
 * starts the countdown on the send-code view. The finish tap posts the number and code through
 * ApiRequest.setUsername, stores the returned user with AccountHelper, broadcasts the user-change
 * action and closes the screen. Either tap stops with a toast, before any request, when a field it
 * needs is empty.
 */
package com.velnevio.conbio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.velnevio.conbio.utils.VerifyButtonUtils;

//身份验证-设置新手机号
public class SetUsernameActivity extends BaseHeadActivity {

	@ViewInject(R.id.et_new_mobile)
	private EditText mEtMobile;
	@ViewInject(R.id.et_verify)
	private EditText mEtVerify;
	@ViewInject(R.id.tv_get_verify)
	private TextView mTvGetVerify;

	private VerifyButtonUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_username);
		// Injection runs after setContentView so the annotated fields and both click handlers bind
		// to views of this layout.
		ViewUtils.inject(this);
		showTitle("修改手机号");

		// Built after injection because it needs the injected send-code view.
		utils = new VerifyButtonUtils(mTvGetVerify);
	}

	@OnClick(R.id.tv_get_verify)
	private void onGetVerify(View view) {// 发送验证码到新手机号
		String mobile = mEtMobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			ToastHelper.ShowToast("请输入新手机号", mContext);
		} else {
			ApiRequest.userVerify(mContext, mobile, new JsonHttpHandler(mContext) {
				@Override
				public void onDo(String response) {
					super.onDo(response);
					ToastHelper.ShowToast(response, mContext);
					// The countdown starts only in the success callback, so a failed send starts
					// no countdown.
					utils.startCount();
				}
			});
		}
	}

	@OnClick(R.id.tv_finish_mobile)
	private void onFinish(View view) {// 完成
		String mobile = mEtMobile.getText().toString().trim();
		String verify = mEtVerify.getText().toString().trim();
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(verify)) {
			ToastHelper.ShowToast("请填写新手机号和验证码", mContext);
		} else {
			ApiRequest.setUsername(mContext, mobile, verify, new JsonHttpHandler(mContext) {
				@Override
				public void onDo(String response) {
					super.onDo(response);
					// The reply is read as a full UserBean and replaces the stored user before the
					// broadcast goes out, so the stored user is already new when it is sent.
					AccountHelper.setUser(new Gson().fromJson(response, UserBean.class));
					sendBroadcast(new Intent("com.velnevio.conbio.action.USER_CHANGE"));
					finish();
				}
			});
		}
	}
}
