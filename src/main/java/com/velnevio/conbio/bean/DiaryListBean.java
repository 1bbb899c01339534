package com.velnevio.conbio.bean;

import java.util.List;

/**
 * 我的日志列表
 */
public class DiaryListBean {
	// 当前页
	public int pageNo;
	// 总页数
	public int totalPage;
	// 日志列表
	public List<HomeBean.Diarys> list;
}
