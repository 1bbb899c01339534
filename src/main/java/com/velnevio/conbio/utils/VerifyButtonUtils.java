/*
 * Disables a TextView button for a 60-second countdown that shows the seconds left, then restores
 * the text captured in the constructor and enables the button again.
 */
package com.velnevio.conbio.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 发送验证码按钮倒计时
 */
public class VerifyButtonUtils {

	private TextView mTextView;
	private CharSequence mText;// 原来的文字

	public VerifyButtonUtils(TextView textView) {
		this.mTextView = textView;
		this.mText = textView.getText();
	}

	/**
	 * 开始60秒倒计时，期间按钮不可用
	 */
	public void startCount() {
		mTextView.setEnabled(false);
		new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, e.g. 59500 ms left shows 59秒.
				mTextView.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				mTextView.setText(mText);
				mTextView.setEnabled(true);
			}
		}.start();
	}
}
