package com.evvozo.util;

import android.util.Log;

/**
 * Log calls with a shared default tag for the one-argument form.
 */
public class LogUtil {
	public static final String TAG = "AngleClass";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	/**
	 * The tag for a class: its simple name.
	 */
	public static String getLogUtilsTag(Class<?> clazz) {
		return clazz.getSimpleName();
	}
}
