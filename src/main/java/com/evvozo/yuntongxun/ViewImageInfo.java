/*
 * Immutable pair of a message msgId and its image path, built by
 * ImgInfoSqlManager.getViewImageInfos for the large-image viewer.
 */
package com.evvozo.yuntongxun;

/**
 * 看大图用的一张聊天图片：所属消息的 msgId 与图片文件路径
 */
public class ViewImageInfo {

	private String msgLocalId;
	private String picUrl;

	public ViewImageInfo(String msgLocalId, String picUrl) {
		this.msgLocalId = msgLocalId;
		this.picUrl = picUrl;
	}

	public String getMsgLocalId() {
		return msgLocalId;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
