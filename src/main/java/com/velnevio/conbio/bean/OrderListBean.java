package com.velnevio.conbio.bean;

import java.util.List;

/**
 * 我的订单列表
 */
public class OrderListBean {
	// 当前页
	public int pageNo;
	// 总页数
	public int totalPage;
	// 订单列表
	public List<Order> list;

	public static class Order {
		// 订单号
		public String orderNo;
		// 项目id
		public int projectId;
		// 项目名称
		public String projectName;
		// 项目图片
		public String projectImg;
		// 预约金
		public int projectMoney;
		// 数量
		public int orderNum;
		// 订单金额
		public int orderMoney;
		// 状态：0 等待付款，1 已付款，2 预约成功
		public int status;
	}
}
