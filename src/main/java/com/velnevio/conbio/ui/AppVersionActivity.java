/*
 * Shows the stored app version string and sizes the QR code view as a square two-thirds the x
 * value of MyApplication.getSize().
 */
package com.velnevio.conbio.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.context.MyApplication;

/**
 * app版本信息
 */
public class AppVersionActivity extends BaseHeadActivity {

	@ViewInject(R.id.tv_app_version)
	private TextView mTvVersion;

	@ViewInject(R.id.v_qrcode)
	private View mVQrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_version);
		ViewUtils.inject(this);

		showTitle("版本声明");

		String version = MyApplication.get("app_version", "");
		mTvVersion.setText("当前版本" + version);

		Point point = MyApplication.getSize();
		// Multiplying before dividing keeps integer precision: an x of 1080 gives 2160 / 3 = 720,
		// so the view is 720 by 720.
		int size = point.x * 2 / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		mVQrcode.setLayoutParams(params);
	}

}
