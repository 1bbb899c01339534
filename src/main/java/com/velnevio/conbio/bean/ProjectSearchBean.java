package com.velnevio.conbio.bean;

import java.util.List;

/**
 * 项目搜索结果
 */
public class ProjectSearchBean {
	// 当前页
	public int pageNo;
	// 总页数
	public int totalPage;
	// 项目列表
	public List<ProjectBean> list;
}
