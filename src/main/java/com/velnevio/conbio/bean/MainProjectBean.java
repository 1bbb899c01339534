package com.velnevio.conbio.bean;

import java.util.List;

/**
 * 项目分类：项目类型及其下的分类
 */
public class MainProjectBean {
	// 类型id
	public int id;
	// 类型名称
	public String name;
	// 类型下的分类，获取一次后缓存
	public List<ProjectClassify> list;

	public static class Project {
		// id
		public int id;
		// 名称
		public String name;
	}

	public static class ProjectClassify {
		// 分类名称
		public String name;
		// 分类下的项目
		public List<Project> list;
	}
}
