package com.hyphenate.cxychatui.domain;

/**
 * 视频实体类
 */
public class VideoEntity {

	// ID 
	public int ID;
	// 视频标题
	public String title;

	// 时长
	public int duration;

	// 大小
	public int size;

	// 文件路径
	public String filePath;

}
