/*
 * Places plain text on the system clipboard under the given label, replacing the current primary
 * clip.
 */
package com.evvozo.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

	/**
	 * 复制文本到剪切板
	 */
	public static void copyFromEdit(Context context, String label, String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
	}
}
