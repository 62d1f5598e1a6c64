/*
 * Static helpers for file-name extensions and readable file sizes.
 */
package com.evvozo.yuntongxun.utils;

import java.text.DecimalFormat;

/**
 * 文件名与文件大小的工具
 */
public class FileUtils {

	/**
	 * 文件的扩展名，带前面的 "."（"a/b.JPG" → ".JPG"）；没有扩展名时为 ""
	 */
	public static String getExtension(String filename) {
		if (filename == null) {
			return "";
		}
		int slash = filename.lastIndexOf('/');
		int dot = filename.lastIndexOf('.');
		// A dot before the last slash belongs to a directory, so "a.d/b" gives ""; a name with no
		// dot gives -1, which is never greater than slash.
		if (dot <= slash) {
			return "";
		}
		return filename.substring(dot);
	}

	/**
	 * 可读的文件大小：512 → "512B"，1536 → "1.5KB"，3 * 1024 * 1024 → "3MB"
	 */
	public static String formatFileLength(long length) {
		// The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 1.5 prints as
		// "1.5" and 1.0 as "1".
		DecimalFormat df = new DecimalFormat("#.##");
		if (length < 1024) {
			return length + "B";
		} else if (length < 1024 * 1024) {
			return df.format(length / 1024.0) + "KB";
		} else if (length < 1024L * 1024 * 1024) {
			return df.format(length / (1024.0 * 1024)) + "MB";
		}
		return df.format(length / (1024.0 * 1024 * 1024)) + "GB";
	}
}
