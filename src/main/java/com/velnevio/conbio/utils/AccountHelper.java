/*
 * Keeps the logged-in user and the HTTP session cookies as JSON strings in MyApplication's
 * key-value store under two keys. setUser saves both, getUser and isLogin read the user back,
 * getCookie returns the saved cookie list, and logout writes an empty user and an empty list.
 */
package com.velnevio.conbio.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevio.conbio.bean.UserBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.net.AsyncHttp;

import java.util.List;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 登录用户信息
 */
public class AccountHelper {

	private static final String KEY_USER = "user_info";
	private static final String KEY_COOKIE = "user_cookie";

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
	 * 登录或修改资料后保存用户，连同登录会话的 cookie
	 */
	public static void setUser(UserBean user) {
		MyApplication.set(KEY_USER, new Gson().toJson(user));
		// Copies AsyncHttp's cookies as they are at the moment of the call, so setUser belongs
		// after the login response has set them.
		MyApplication.set(KEY_COOKIE, new Gson().toJson(AsyncHttp.getCookie()));
	}

	/**
	 * 保存的会话 cookie，应用重启后放回请求客户端
	 */
	public static List<BasicClientCookie> getCookie() {
		return new Gson().fromJson(MyApplication.get(KEY_COOKIE, "[]"), new TypeToken<List<BasicClientCookie>>() {
		}.getType());
	}

	/**
	 * 退出登录
	 */
	public static void logout() {
		MyApplication.set(KEY_USER, "");
		MyApplication.set(KEY_COOKIE, "[]");
	}
}
