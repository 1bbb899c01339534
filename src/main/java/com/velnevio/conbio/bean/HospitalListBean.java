package com.velnevio.conbio.bean;

/**
 * 医院列表条目
 */
public class HospitalListBean {
	// 医院id
	public int id;
	// 医院logo
	public String logo;
	// 医院名称
	public String name;
}
