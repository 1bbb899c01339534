package com.velnevio.conbio.bean;

/**
 * 微信支付参数
 */
public class WechatSubmitBean {
	// 预支付id
	public String prepayId;
	// 随机字符串
	public String nonceStr;
	// 时间戳
	public String timeStamp;
	// 签名
	public String sign;
}
