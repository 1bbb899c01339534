package com.velnevio.conbio.bean;

/**
 * 热门搜索
 */
public class SearchHotBean {
	// 搜索词
	public String searchName;
}
