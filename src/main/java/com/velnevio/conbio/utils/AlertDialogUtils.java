/*
 * Builds a confirm dialog whose OK button runs the given listener and whose Cancel button only
 * closes it; setDialog must be called before showDialog.
 */
package com.velnevio.conbio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框
 */
public class AlertDialogUtils {

	private Context mContext;
	private AlertDialog mDialog;

	public AlertDialogUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * 设置标题和确定按钮的操作
	 */
	public void setDialog(String title, DialogInterface.OnClickListener onOk) {
		mDialog = new AlertDialog.Builder(mContext).setTitle(title)
				.setPositiveButton("确定", onOk).setNegativeButton("取消", null).create();
	}

	public void showDialog() {
		mDialog.show();
	}
}
