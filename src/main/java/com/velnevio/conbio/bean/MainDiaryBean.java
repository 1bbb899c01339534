package com.velnevio.conbio.bean;

import java.util.List;

/**
 * 用户的日志主页
 */
public class MainDiaryBean {
	// 用户昵称
	public String nickName;
	// 用户头像
	public String portrait;
	// 日志总数
	public int diaryNum;
	// 当前页
	public int pageNo;
	// 总页数
	public int totalPage;
	// 日志列表
	public List<Diary> list;

	public static class Diary {
		// 日志id
		public int id;
		// 日志内容
		public String content;
		// 发布时间（毫秒）
		public long time;
		// 第一张图片
		public String attachmentPath1;
		// 第二张图片
		public String attachmentPath2;
	}
}
