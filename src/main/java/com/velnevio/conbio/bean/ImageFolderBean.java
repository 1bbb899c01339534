package com.velnevio.conbio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 本地图片文件夹
 */
public class ImageFolderBean implements Serializable {
	// 文件夹名称
	public String folderName;
	// 图片数量
	public int imageCounts;
	// 第一张图片路径
	public String topImagePath;
	// 图片路径集合
	public List<String> images;
}
