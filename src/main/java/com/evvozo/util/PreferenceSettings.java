package com.evvozo.util;

/**
 * Keys of the app's own settings, each with its default value.
 */
public enum PreferenceSettings {
	/**
	 * 听筒/扬声器：true 为扬声器
	 */
	SETTINGS_PLAY_STATUS("com.evvozo.angleclass.play_status", Boolean.TRUE),
	/**
	 * 图片预览后是否发送
	 */
	SETTINGS_PREVIEW_SELECTED("com.evvozo.angleclass.preview_selected", Boolean.FALSE),
	/**
	 * 当前聊天对象
	 */
	SETTING_CHATTING_CONTACTID("com.evvozo.angleclass.chatting_contactid", ""),
	/**
	 * 待预览图片的路径
	 */
	SETTINGS_CROPIMAGE_OUTPUTPATH("com.evvozo.angleclass.cropimage_outputpath", "");

	private final String mId;
	private final Object mDefaultValue;

	private PreferenceSettings(String id, Object defaultValue) {
		mId = id;
		mDefaultValue = defaultValue;
	}

	public String getId() {
		return mId;
	}

	public Object getDefaultValue() {
		return mDefaultValue;
	}
}
