package com.velnevio.conbio.bean;

/**
 * 专家详情
 */
public class ExprtDetailBean {
	// 头像
	public String image;
	// 姓名
	public String name;
	// 职称
	public String job;
	// 所在医院
	public String hospital;
	// 擅长
	public String goodAt;
	// 详细介绍（html）
	public String detail;
	// 案例数
	public int caseNum;
}
