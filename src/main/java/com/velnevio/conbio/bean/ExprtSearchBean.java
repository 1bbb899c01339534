package com.velnevio.conbio.bean;

import java.util.List;

/**
 * 专家搜索结果
 */
public class ExprtSearchBean {
	// 当前页
	public int pageNo;
	// 总页数
	public int totalPage;
	// 专家列表
	public List<Exprt> list;

	public static class Exprt {
		// 专家id
		public int id;
		// 头像
		public String image;
		// 姓名
		public String name;
		// 资质
		public String qualifications;
		// 所在医院
		public String hospital;
		// 擅长
		public String goodAt;
	}
}
