package com.velnevio.conbio.bean;

/**
 * 浏览过的项目（我的足迹）
 */
public class ProjectHistoryBean {
	// 项目id
	public int id;
	// 项目图片
	public String image;
	// 项目名称
	public String name;
	// 预约金
	public int money;
}
