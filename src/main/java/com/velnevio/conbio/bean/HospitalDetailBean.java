package com.velnevio.conbio.bean;

/**
 * 医院详情
 */
public class HospitalDetailBean {
	// 医院logo
	public String hospitalLogo;
	// 医院名称
	public String hospitalName;
	// 医院简介（html）
	public String hospitalDescription;
	// 医院电话
	public String hospitalMobile;
	// 医院地址
	public String hospitalAddress;
}
