package com.velnevio.conbio.bean;

/**
 * 医院动态详情
 */
public class DynamicDetailBean {
	// 标题
	public String title;
	// 发布时间（毫秒）
	public long time;
	// 内容（html）
	public String description;
}
