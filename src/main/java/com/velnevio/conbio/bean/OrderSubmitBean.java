package com.velnevio.conbio.bean;

/**
 * 提交的订单
 */
public class OrderSubmitBean {
	// 订单号
	public String orderNo;
	// 项目名称
	public String projectName;
	// 数量
	public int projectNum;
	// 订单金额
	public int orderMoney;
	// 下单时间（毫秒）
	public long time;
	// 手机号
	public String mobile;
}
