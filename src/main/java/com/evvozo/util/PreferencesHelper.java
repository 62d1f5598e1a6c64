package com.evvozo.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evvozo.core.AppManage;

/**
 * Reads and writes the app's default shared preferences. Values are stored by their type:
 * Boolean, Integer, Long, Float, or anything else as its String.
 */
public class PreferencesHelper {

	public static SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(AppManage
				.getContext());
	}

	/**
	 * @param commit true writes at once (commit), false in the background (apply)
	 */
	public static void savePreference(PreferenceSettings setting, Object value,
			boolean commit) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		put(editor, setting.getId(), value);
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	public static void savePreference(String key, Object value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		put(editor, key, value);
		editor.apply();
	}

	/**
	 * The stored value, or the setting's default when nothing is stored.
	 */
	public static Object getPreferenceValue(PreferenceSettings setting) {
		return getPreferenceValue(setting.getId(), setting.getDefaultValue());
	}

	/**
	 * The stored value, read with the type of defaultValue, or defaultValue when nothing is
	 * stored.
	 */
	public static Object getPreferenceValue(String key, Object defaultValue) {
		SharedPreferences sp = getSharedPreferences();
		if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		}
		return sp.getString(key, (String) defaultValue);
	}

	private static void put(SharedPreferences.Editor editor, String key,
			Object value) {
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
	}
}
