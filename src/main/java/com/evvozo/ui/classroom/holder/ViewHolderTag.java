package com.evvozo.ui.classroom.holder;

import com.evvozo.ui.classroom.chatHelper.MMessage;

/**
 * Tag of a clickable view in a chat row. ChattingListClickListener reads the message, the tap
 * type and the row position from it; the long-click listener reads the message and the position.
 */
public class ViewHolderTag {
	/** A view with no tap action of its own: the text bubble and the reply view. */
	public static final int TAG_NONE = 0;
	/** 打开文件 */
	public static final int TAG_FILE = 1;
	/** 播放语音 */
	public static final int TAG_VOICE = 2;
	/** 查看图片 */
	public static final int TAG_IMAGE = 3;
	/** 重发失败的消息 */
	public static final int TAG_RESEND = 4;

	public MMessage detail;
	public int type;
	public int position;

	public ViewHolderTag(MMessage detail, int type, int position) {
		this.detail = detail;
		this.type = type;
		this.position = position;
	}
}
