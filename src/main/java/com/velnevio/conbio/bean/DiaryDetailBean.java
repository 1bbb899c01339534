package com.velnevio.conbio.bean;

import java.util.List;

/**
 * 日志详情（案例详情结构相同）
 */
public class DiaryDetailBean {
	// 日志id
	public int id;
	// 日志内容
	public String content;
	// 日志图片地址
	public List<String> images;
	// 发布时间（毫秒）
	public long time;
}
