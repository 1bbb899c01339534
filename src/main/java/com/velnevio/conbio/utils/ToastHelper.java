/*
 * Shows a short toast with the given text in the given context.
 */
package com.velnevio.conbio.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	public static void ShowToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
