package com.velnevio.conbio.bean;

/**
 * 项目详情
 */
public class ProjectBean {
	// 项目id
	public int id;
	// 项目编号
	public String code;
	// 项目名称
	public String projectName;
	// 项目图片
	public String projectImage;
	// 预约金
	public int reservation;
	// 到院再付
	public int afterMoney;
	// 项目介绍（html）
	public String projectDescription;
}
