/*
 * Holds one picture prepared for sending: the imginfo row id from ImgInfoSqlManager, the file name
 * inside the image directory, the GIF flag and, once setMsgLocalId is called, the msgId that
 * updateImageInfo writes back.
 */
package com.evvozo.yuntongxun.model;

/**
 * 一张要发送的图片：图片目录（FileAccessor.getImagePathName()）下的文件名，是否 GIF，以及发送后
 * 所属消息的 msgId
 */
public class ImgInfo {

	private long id;
	private String msgLocalId;
	private String bigImgPath;
	private boolean gif;

	public ImgInfo(long id, String msgLocalId, String bigImgPath, boolean gif) {
		this.id = id;
		this.msgLocalId = msgLocalId;
		this.bigImgPath = bigImgPath;
		this.gif = gif;
	}

	public long getId() {
		return id;
	}

	public String getMsgLocalId() {
		return msgLocalId;
	}

	public void setMsgLocalId(String msgLocalId) {
		this.msgLocalId = msgLocalId;
	}

	/**
	 * 图片目录下的文件名
	 */
	public String getBigImgPath() {
		return bigImgPath;
	}

}
