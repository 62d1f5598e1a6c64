/*
 * Extracts substrings with regular expressions. In getAToBStr the start and end strings are read
 * as regex patterns, not literal text.
 */
package com.evvozo.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrUtils {

	/**
	 * 得到字符串中从startStr到endStr的部分（包含两端）
	 * 
	 * @param str
	 * @param startStr
	 * @param endStr
	 * @return 找不到时返回null
	 */
	public static String getAToBStr(final String str, String startStr,
			String endStr) {
		String regStr;
		String tempStr = null;
		if (!TextUtils.isEmpty(str)) {
			// (.*) is greedy and stops at line breaks: for "<p>1</p><p>2</p>" with "<p>" and
			// "</p>" it captures "1</p><p>2".
			regStr = startStr + "(.*)" + endStr;
			Pattern p = Pattern.compile(regStr);
			Matcher m = p.matcher(str);
			boolean flag = m.find();
			tempStr = null;
			if (flag) {
				tempStr = m.group(1);
				// The ends are rebuilt from the argument text, not from the matched text.
				tempStr = startStr + tempStr + endStr;
			}
		}
		return tempStr;
	}

	/**
	 * 得到字符串中的第一个json字符串
	 * 
	 * @param str
	 * @return 找不到时返回null
	 */
	public static String getJsonStr(final String str) {
		String regStr;
		String tempStr = null;
		if (!TextUtils.isEmpty(str)) {
			// The lazy match ends at the first "}", so with nested braces the result stops at the
			// inner closing brace; null or empty input returns null.
			regStr = "\\{.*?\\}";
			Pattern p = Pattern.compile(regStr);
			Matcher m = p.matcher(str);
			boolean flag = m.find();
			if (flag) {

				tempStr = m.group(0);
			}
		}
		return tempStr;
	}
}
