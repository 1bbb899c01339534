package com.velnevio.conbio.bean;

import java.util.List;

/**
 * 专家案例列表
 */
public class CaseListBean {
	// 当前页
	public int pageNo;
	// 总页数
	public int totalPage;
	// 案例列表
	public List<Case> list;

	public static class Case {
		// 案例日志id
		public int diaryId;
		// 案例日志编号
		public String diaryCode;
		// 用户头像
		public String portrait;
		// 用户昵称
		public String nickName;
		// 日志内容
		public String content;
		// 第一张图片
		public String attachmentPath1;
		// 第二张图片
		public String attachmentPath2;
	}
}
