/*
 * Lists configuration keys, each paired with a default value. fromId maps a key string back to its
 * constant.
 */
package com.evvozo.util.common;

/**
 * 配置文件
 *
 */
public enum AppConfig {
	/**
	 * 云通讯账号
	 */
	SETTINGS_YUNTONGXUN_ACCOUNT("com.evvozo.angleclass.acctount", ""),
	/**
	 * 云通讯appkey
	 */
	SETTINGS_APPKEY("com.evvozo.angleclass.appkey", "YOUR_APP_KEY"),
	/**
	 * 云通讯token
	 */
	SETTINGS_TOKEN("com.evvozo.angleclass.token", "YOUR_APP_TOKEN");

	private final String mId;
	private final Object mDefaultValue;

	private AppConfig(String id, Object defaultValue) {
		mId = id;
		mDefaultValue = defaultValue;
	}

	public String getId() {
		return mId;
	}

	public Object getDefaultValue() {
		return mDefaultValue;
	}

	public static AppConfig fromId(String id) {
		// Linear scan; an unknown or null id returns null.
		for (AppConfig pref : values()) {
			if (pref.mId.equals(id)) {
				return pref;
			}
		}

		return null;
	}
}
