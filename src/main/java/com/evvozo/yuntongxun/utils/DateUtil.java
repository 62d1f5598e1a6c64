/*
 * Formats message times for display; the chat format chooses the today, yesterday, this-year or
 * older pattern by comparing calendar fields in the device's default time zone.
 */
package com.evvozo.yuntongxun.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天时间的显示
 */
public class DateUtil {

	/** 聊天列表的时间标签：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "M月d日 HH:mm"，更早 "yyyy年M月d日 HH:mm" */
	public static final int SHOW_TYPE_CHAT = 3;

	/**
	 * 按显示类型格式化时间（毫秒）。SHOW_TYPE_CHAT 以外的类型显示 "yyyy-MM-dd HH:mm"
	 */
	public static String getDateString(long time, int type) {
		Date date = new Date(time);
		if (type != SHOW_TYPE_CHAT) {
			return format("yyyy-MM-dd HH:mm", date);
		}
		Calendar now = Calendar.getInstance();
		Calendar when = Calendar.getInstance();
		when.setTime(date);
		if (sameDay(now, when)) {
			return format("HH:mm", date);
		}
		Calendar yesterday = Calendar.getInstance();
		// Subtracting one day of the year rolls back across the year boundary, so on 1 January a
		// time on 31 December still counts as yesterday.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(yesterday, when)) {
			return "昨天 " + format("HH:mm", date);
		}
		if (now.get(Calendar.YEAR) == when.get(Calendar.YEAR)) {
			return format("M月d日 HH:mm", date);
		}
		return format("yyyy年M月d日 HH:mm", date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(String pattern, Date date) {
		// SimpleDateFormat instances must not be shared across threads, so each call makes its
		// own; Locale.CHINA fixes the output language.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
