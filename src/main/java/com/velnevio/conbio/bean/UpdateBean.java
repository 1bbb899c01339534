package com.velnevio.conbio.bean;

/**
 * 版本更新
 */
public class UpdateBean {
	// 服务器地址
	public String server;
	// 版本信息（json字符串）
	public String value;

	public static class Value {
		// 版本号
		public String version;
		// 安装包路径
		public String filePath;
	}
}
