/*
 * Shows the signed-in account's username in masked form, sends a verification code to that
 * username, and checks the code the user types before opening SetUsernameActivity. onCreate reads
 * the account once from AccountHelper into user, which both click handlers then reuse.
 * onSendVerify asks the server for a code for the unmasked username and starts the send button's
 * countdown when the reply arrives. onNext opens the next screen only when the server's reply text
 * matches the expected success message exactly.
 */
package com.velnevio.conbio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

//身份验证-验证手机号
public class CheckUsernameActivity extends BaseHeadActivity {

	@ViewInject(R.id.ll_username)
	private LinearLayout mLlUsername;
	@ViewInject(R.id.tv_username)
	private TextView mTvUsername;
	@ViewInject(R.id.tv_old_mobile)
	private TextView mTvOldMobile;
	@ViewInject(R.id.tv_mobile)
	private TextView mTvMobile;
	@ViewInject(R.id.et_verify)
	private EditText mEtVerify;
	@ViewInject(R.id.tv_send_verify)
	private TextView mTvSend;

	private VerifyButtonUtils utils;
	private UserBean user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_username);
		ViewUtils.inject(this);
		showTitle("验证手机号");

		// The helper wraps the send button, and the countdown is started only from the send
		// handler's response callback.
		utils = new VerifyButtonUtils(mTvSend);

		user = AccountHelper.getUser();
		String username = user.getUsername();
		// Keeps the first three and last three characters around five asterisks, so "13812345678"
		// becomes "138*****678". The username must have at least three characters.
		username = username.substring(0, 3) + "*****"
				+ username.substring(username.length() - 3, username.length());
		mTvUsername.setText(username);
		mTvOldMobile.setText("当前手机号：" + username);
		mTvMobile.setText(username);
	}

	@OnClick(R.id.btn_reset)
	private void onReset(View view) {// 重置账号
		// Only hides the username row; nothing is sent to the server here.
		mLlUsername.setVisibility(View.GONE);
	}

	@OnClick(R.id.tv_send_verify)
	private void onSendVerify(View view) {// 发送验证码
		ApiRequest.userVerify(mContext, user.getUsername(),
				new JsonHttpHandler(mContext) {
					@Override
					public void onDo(String response) {
						super.onDo(response);
						ToastHelper.ShowToast(response, mContext);
						// The countdown begins only after the response reaches onDo, so the button
						// is not locked while the request is still in flight.
						utils.startCount();
					}
				});
	}

	@OnClick(R.id.tv_next)
	private void onNext(View view) {// 下一步
		String verify = mEtVerify.getText().toString();
		if (TextUtils.isEmpty(verify)) {
			ToastHelper.ShowToast("先填写验证码", mContext);
		} else {
			ApiRequest.verifyCheck(mContext, verify, new JsonHttpHandler(
					mContext) {
				@Override
				public void onDo(String response) {
					super.onDo(response);
					// Success is detected by exact comparison with the server's message text; any
					// other reply is shown as a toast and the user stays on this screen.
					if ("验证码正确".equals(response)) {
						startActivity(new Intent(mContext,
								SetUsernameActivity.class));
						// Finishing here means Back from SetUsernameActivity skips this
						// verification step.
						finish();
					} else {
						ToastHelper.ShowToast(response, mContext);
					}
				}
			});
		}
	}

}
