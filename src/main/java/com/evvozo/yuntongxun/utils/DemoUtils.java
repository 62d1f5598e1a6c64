/*
 * Static helpers for chat media: file name parts, copying a picked photo into an app folder, MD5
 * names, stream copying, and measuring AMR voice length by counting frames. resolvePhotoFromIntent
 * and calculateVoiceTime log I/O failures and return null or 0. copy throws IOException to its
 * caller. Input streams are closed through closeQuietly.
 */
package com.evvozo.yuntongxun.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evvozo.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 聊天用到的文件、图片与语音工具
 */
public class DemoUtils {

	public static final String TAG = DemoUtils.class.getSimpleName();

	/** AMR-NB 文件头 */
	private static final byte[] AMR_HEADER = {'#', '!', 'A', 'M', 'R', '\n'};
	/** AMR-NB 每种帧类型（帧头的第 3~6 位）的数据字节数，不含 1 字节帧头 */
	private static final int[] AMR_FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
	/** 每帧 20 毫秒 */
	private static final int AMR_FRAME_MS = 20;

	/**
	 * 扩展名，不带 "."（"a/b.jpg" → "jpg"）；没有扩展名时为 ""
	 */
	public static String getExtensionName(String filename) {
		String ext = FileUtils.getExtension(filename);
		// getExtension keeps the dot, so substring(1) drops it: ".jpg" becomes "jpg".
		return ext.length() > 0 ? ext.substring(1) : "";
	}

	/**
	 * 路径中的文件名（"a/b.jpg" → "b.jpg"）
	 */
	public static String getFilename(String path) {
		if (path == null) {
			return null;
		}
		// With no slash, lastIndexOf returns -1, so the whole string is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 从相册选图返回的 Intent 得到图片文件：file:// 地址直接取路径，其他（content://）把图片复制到
	 * dir 目录下的新文件。失败时返回 null
	 */
	public static String resolvePhotoFromIntent(Context ctx, Intent data, String dir) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The extension comes from the content's MIME type; when that is unknown, the copy is
		// named with .jpg.
		String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(ctx.getContentResolver().getType(uri));
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			LogUtil.e(TAG, "cannot create " + dir);
			return null;
		}
		// Hashing the uri together with the current time gives each pick a new name, so earlier
		// copies are not overwritten.
		File file = new File(folder, md5(uri.toString() + System.currentTimeMillis()) + "." + (ext == null ? "jpg" : ext));
		InputStream in = null;
		try {
			in = ctx.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			copy(in, file);
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtil.e(TAG, "resolve photo " + uri + " failed: " + e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 字符串的 MD5（32 位小写十六进制）
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// & 0xff turns the signed byte into 0 to 255, so negative bytes print as two hex
				// digits; for example, -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * AMR 语音文件的时长（秒，不足 1 秒的部分舍去）：数出文件中的帧，每帧 20 毫秒。
	 * 不是 AMR 文件或读不到时为 0
	 */
	public static int calculateVoiceTime(String path) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			byte[] header = new byte[AMR_HEADER.length];
			// A file shorter than the six-byte header, or with a different header, is not treated
			// as AMR.
			if (readFully(in, header, header.length) != header.length) {
				return 0;
			}
			for (int i = 0; i < header.length; i++) {
				if (header[i] != AMR_HEADER[i]) {
					return 0;
				}
			}
			long frames = 0;
			byte[] frame = new byte[32];
			int frameHeader;
			while ((frameHeader = in.read()) != -1) {
				// Each frame is one header byte followed by a data size looked up by its type; a
				// type whose table entry is 0 takes up only the header byte.
				int size = AMR_FRAME_BYTES[(frameHeader >> 3) & 0x0F];
				// A truncated last frame stops the count and is not added.
				if (readFully(in, frame, size) < size) {
					break;
				}
				frames++;
			}
			// For example, 1,523 whole frames at 20 ms each make 30,460 ms, which integer division
			// turns into 30 seconds.
			return (int) (frames * AMR_FRAME_MS / 1000);
		} catch (IOException e) {
			LogUtil.e(TAG, "read voice " + path + " failed: " + e);
			return 0;
		} finally {
			closeQuietly(in);
		}
	}

	private static int readFully(InputStream in, byte[] buffer, int length) throws IOException {
		int total = 0;
		while (total < length) {
			// read may return fewer bytes than asked for, so this loops until length bytes arrive
			// or the stream ends; callers compare the total with what they need.
			int n = in.read(buffer, total, length - total);
			if (n == -1) {
				break;
			}
			total += n;
		}
		return total;
	}

	/**
	 * 把流复制到文件
	 */
	public static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				LogUtil.e(TAG, "close failed: " + e);
			}
		}
	}
}
