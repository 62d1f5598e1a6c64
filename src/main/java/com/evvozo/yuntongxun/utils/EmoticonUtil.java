/*
 * Holds a shared list of emoji strings filled by initEmoji; both methods synchronize on the class,
 * so a size read never sees a half-built list.
 */
package com.evvozo.yuntongxun.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情：Unicode 表情符号 U+1F600 到 U+1F64F（笑脸与手势）
 */
public class EmoticonUtil {

	private static final int FIRST = 0x1F600;
	private static final int LAST = 0x1F64F;

	private static final List<String> sEmoji = new ArrayList<String>();

	/**
	 * 已加载的表情数，initEmoji 之前为 0
	 */
	public static synchronized int getEmojiSize() {
		return sEmoji.size();
	}

	/**
	 * 加载表情
	 */
	public static synchronized void initEmoji() {
		sEmoji.clear();
		for (int code = FIRST; code <= LAST; code++) {
			// Character.toChars is needed because these code points lie above U+FFFF and take a
			// surrogate pair.
			sEmoji.add(new String(Character.toChars(code)));
		}
	}
}
