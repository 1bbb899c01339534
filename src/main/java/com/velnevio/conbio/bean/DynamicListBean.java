package com.velnevio.conbio.bean;

/**
 * 医院动态列表条目
 */
public class DynamicListBean {
	// 动态id
	public int id;
	// 图片
	public String image;
	// 标题
	public String title;
	// 发布时间（毫秒）
	public long time;
}
