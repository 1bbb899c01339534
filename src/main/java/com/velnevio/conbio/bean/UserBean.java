/*
 * Read-only view of the logged-in user: username (a phone number), nickname and portrait, each
 * returned as stored.
 */
package com.velnevio.conbio.bean;

/**
 * 登录用户
 */
public class UserBean {
	// 用户名（手机号）
	private String username;
	// 昵称
	private String nickName;
	// 头像
	private String portrait;

	public String getUsername() {
		return username;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPortrait() {
		return portrait;
	}
}
