/*
 * Hands the download URL to whatever app handles ACTION_VIEW for it; NEW_TASK lets a non-activity
 * context start it.
 */
package com.velnevio.conbio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * app更新：交给系统下载新的安装包
 */
public class UpdateUtils {

	private Context mContext;

	public UpdateUtils(Context context) {
		this.mContext = context;
	}

	public void startUpdate(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
