package com.velnevio.conbio.bean;

/**
 * 订单详情
 */
public class OrderDetailBean {
	// 订单号
	public String orderNo;
	// 项目名称
	public String projectName;
	// 项目图片
	public String projectImg;
	// 预约金
	public int reservation;
	// 到院再付
	public int afterMoney;
	// 数量
	public int projectNum;
	// 下单时间（毫秒）
	public long time;
	// 手机号
	public String mobile;
}
