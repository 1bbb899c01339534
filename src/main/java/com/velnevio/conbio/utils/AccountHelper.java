package com.velnevio.conbio.utils;

import com.google.gson.Gson;
import com.velnevio.conbio.bean.UserBean;
import com.velnevio.conbio.context.MyApplication;

/**
 * 登录用户信息
 */
public class AccountHelper {

	private static final String KEY_USER = "user_info";

	/**
	 * 当前登录用户，未登录返回null（空字符串解析为null）
	 */
	public static UserBean getUser() {
		return new Gson().fromJson(MyApplication.get(KEY_USER, ""), UserBean.class);
	}

	public static boolean isLogin() {
		return getUser() != null;
	}

	/**
	 * 登录或修改资料后保存用户
	 */
	public static void setUser(UserBean user) {
		MyApplication.set(KEY_USER, new Gson().toJson(user));
	}

	/**
	 * 退出登录
	 */
	public static void logout() {
		MyApplication.set(KEY_USER, "");
	}
}
