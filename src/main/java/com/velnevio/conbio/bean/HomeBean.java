package com.velnevio.conbio.bean;

import java.util.List;

/**
 * 首页数据：广告图片和日志列表
 */
public class HomeBean {
	// 广告图片地址
	public List<String> images;
	// 当前页
	public int pageNo;
	// 总页数
	public int totalPage;
	// 日志列表
	public List<Diarys> list;

	public static class Diarys {
		// 日志id
		public int id;
		// 用户编号
		public String userCode;
		// 用户名
		public String username;
		// 用户头像
		public String userPortrait;
		// 日志内容
		public String content;
		// 第一张图片
		public String attachmentPath1;
		// 第二张图片
		public String attachmentPath2;
		// 发布时间（毫秒）
		public long time;
	}
}
