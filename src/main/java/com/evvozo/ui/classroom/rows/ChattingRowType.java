package com.evvozo.ui.classroom.rows;

/**
 * 聊天行类型：ChatListAdapter 由消息的行码拼出名称 "C" + 行码 + "R"/"T"，经 fromValue 找到这里的
 * 常量，再用 getId() 取 mRowItems 中的行。行码来自 ChattingsRowUtils：图片 200、文件 1024、语音 60、
 * 文本 2000（可为 R 或 T），UserData 类型 1~8 的文本为 2~9（总是 T）。
 * 每个常量的 ordinal 等于它的 id，所以 values().length（18）大于所有 id，可作 getViewTypeCount。
 */
public enum ChattingRowType {

	/** id 0：ChatListAdapter 对行码 0 直接取 key 7，不经过这里 */
	UNKNOWN_ROW("C0T", 0),
	IMAGE_ROW_RECEIVED("C200R", 1),
	IMAGE_ROW_TRANSMIT("C200T", 2),
	FILE_ROW_RECEIVED("C1024R", 3),
	FILE_ROW_TRANSMIT("C1024T", 4),
	VOICE_ROW_RECEIVED("C60R", 5),
	VOICE_ROW_TRANSMIT("C60T", 6),
	DESCRIPTION_ROW_RECEIVED("C2000R", 7),
	DESCRIPTION_ROW_TRANSMIT("C2000T", 8),
	/** id 9：没有行码对应（UserData 类型 0 的文本走 C2000） */
	RESERVED_ROW("C1T", 9),
	/** 标签（类型 1） */
	LABEL_ROW("C2T", 10),
	/** 解除禁言（类型 2） */
	GAG_REMOVE_ROW("C3T", 11),
	/** 全场禁言（类型 3） */
	GAG_ROW("C4T", 12),
	/** 学生提问（类型 4） */
	QUESTION_ROW("C5T", 13),
	/** 赞赏（类型 5） */
	REWARD_ROW("C6T", 14),
	/** 允许提问（类型 6） */
	QUESTION_NUM_ROW("C7T", 15),
	/** 课程开始（类型 7） */
	CLASS_START_ROW("C8T", 16),
	/** 课程结束（类型 8） */
	CLASS_END_ROW("C9T", 17);

	private final String value;
	private final int id;

	ChattingRowType(String value, int id) {
		this.value = value;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * 由 "C" + 行码 + "R"/"T" 找到行类型，没有时返回 null
	 */
	public static ChattingRowType fromValue(String value) {
		for (ChattingRowType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
