/*
 * Static helpers that format the current time, a shifted date or a given instant with
 * SimpleDateFormat, returning strings or the digits parsed as numbers. Each call builds its own
 * formatter in the JVM default time zone, and the getDateByGelin overloads reset that default to
 * Asia/Shanghai for the whole process, so every later call here also uses that zone.
 */
package com.evvozo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    /**
     * 获取年月日时分秒 例如20150821135137
     *
     * @return long
     */
    public static long getDetailedTime() {
        // The 14-digit result, such as 20150821135137, fits in a long but not in an int.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = sdf.format(new Date());
        return Long.valueOf(date);
    }

    /**
     * 获取年份 例如：2015
     *
     * @return int
     */
    public static int getIntYear() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String date = sdf.format(new Date());
        return Integer.valueOf(date);
    }

    /**
     * 获取月份 例如：8
     *
     * @return int
     */
    public static int getIntMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        String date = sdf.format(new Date());
        // Parsing drops the leading zero, so August comes back as 8, not 08.
        return Integer.valueOf(date);
    }

    /**
     * 获取日期 例如：21
     *
     * @return int
     */
    public static int getIntDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        String date = sdf.format(new Date());
        return Integer.valueOf(date);
    }

    /**
     * 获取小时[24小时制] 例如；23
     *
     * @return int
     */
    public static int getIntHour() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String date = sdf.format(new Date());
        return Integer.valueOf(date);
    }

    /**
     * 获取分钟 例如：51
     *
     * @return int
     */
    public static int getIntMin() {
        SimpleDateFormat sdf = new SimpleDateFormat("mm");
        String date = sdf.format(new Date());
        return Integer.valueOf(date);
    }

    /**
     * 获取秒 例如：18
     *
     * @return int
     */
    public static int getIntSecond() {
        SimpleDateFormat sdf = new SimpleDateFormat("ss");
        String date = sdf.format(new Date());
        return Integer.valueOf(date);
    }

    /**
     * 获取当前月份 例如：201508
     *
     * @return String
     */
    public static String getMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        String date = sdf.format(new Date());
        return date;
    }

    /**
     * 获取当前日期 例如：20150811
     *
     * @return String
     */
    public static String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String date = sdf.format(new Date());
        return date;
    }

    /**
     * 获取几天前的日期
     *
     * @param days 天数
     * @return 例如20150811
     */
    public static String getDate(int days) {
        Calendar cal = Calendar.getInstance();
        // Days are subtracted through Calendar, which rolls over month and year boundaries; a
        // negative count gives a future date.
        cal.add(Calendar.DAY_OF_MONTH, -1 * days);
        String date = new SimpleDateFormat("yyyyMMdd")
                .format(cal.getTime());
        return date;
    }

    /**
     * 将24小时制的时间转化为时间字段
     * <p/>
     * Description:8:30 ---> 8*60 + 30
     *
     * @param time 24小时制的时间
     * @return 24小时制时间转化成分钟
     */
    public static int getMinbyTime(int time) {
        // Takes an HHmm integer: 830 gives 8 * 60 + 30 = 510. Minute digits of 60 or more are not
        // rejected, so 875 gives 480 + 75 = 555.
        return (time / 100) * 60 + (time % 100);
    }

    /**
     * 将long时间根据自定义时间格式转为字符串时间
     *
     * @param timeFormat 自定义时间格式
     * @param time       long型时间
     * @return String
     */
    public static String getDateByGelin(long time, String timeFormat) {
        // Setting the default zone changes it for the whole JVM, not only for this formatter.
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        // 设置时区
        SimpleDateFormat format = new SimpleDateFormat(timeFormat);
        // 设置日期格式
        String times = format.format(new Date(time));
        // 日期转换
        System.out.print("日期格式---->" + times);
        return times;
    }

    /**
     * 将String时间根据自定义时间格式转为字符串时间
     * @param timeFormat 自定义时间格式
     * @param time 字符串时间
     * @return String
     */
    public static String getDateByGelin(String time, String timeFormat) {
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);// 设置时区
        SimpleDateFormat format = new SimpleDateFormat(timeFormat);// 设置日期格式
        // Date(String) parses the text with the legacy Date.parse rules and throws
        // IllegalArgumentException when it cannot.
        String times = format.format(new Date(time));// 日期转换
        System.out.print("日期格式---->" + times);
        return times;
    }

}
