/*
 * Answers whether the device is online: it asks the system ConnectivityManager for the active
 * network and gives false when there is none or it is not connected.
 */
package com.velnevio.conbio.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

	/**
	 * 判断网络是否可用
	 * 
	 * @param context 上下文环境
	 * @return true，已连接网络
	 */
	public static boolean isNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
