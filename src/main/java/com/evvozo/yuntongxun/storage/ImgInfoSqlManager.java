/*
 * Keeps the imginfo table for outgoing pictures. create copies the picked file into the image
 * directory from FileAccessor under a new name and inserts a row. After sending, the caller sets
 * the msgId on the ImgInfo and calls updateImageInfo. getViewImageInfos reads image paths from the
 * messages table rather than from imginfo.
 */
package com.evvozo.yuntongxun.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.evvozo.util.FileAccessor;
import com.evvozo.util.LogUtil;
import com.evvozo.yuntongxun.ViewImageInfo;
import com.evvozo.yuntongxun.model.ImgInfo;
import com.evvozo.yuntongxun.utils.DemoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送的图片：createImgInfo 把选好的图片复制到图片目录并记下，发送后记下所属消息的 msgId
 */
public class ImgInfoSqlManager {

	public static final String TAG = ImgInfoSqlManager.class.getSimpleName();

	private static final String TABLE = IMSQLiteHelper.TABLE_IMGINFO;

	/**
	 * Created on first use by the synchronized getInstance; the object holds no state of its own.
	 */
	private static ImgInfoSqlManager instance;

	public static synchronized ImgInfoSqlManager getInstance() {
		if (instance == null) {
			instance = new ImgInfoSqlManager();
		}
		return instance;
	}

	private ImgInfoSqlManager() {
	}

	/**
	 * 把图片复制到图片目录，返回记下的图片；失败时为 null
	 */
	public ImgInfo createImgInfo(String path) {
		return create(path, false);
	}

	/**
	 * 同 createImgInfo，图片是 GIF
	 */
	public ImgInfo createGIFImgInfo(String path) {
		return create(path, true);
	}

	private ImgInfo create(String path, boolean gif) {
		String dir = FileAccessor.getImagePathName();
		if (dir == null || path == null || !new File(path).exists()) {
			return null;
		}
		String ext = DemoUtils.getExtensionName(path);
		// The name is the MD5 of the source path plus the current time, so picking the same file
		// twice makes two separate copies; "/sd/a.jpg" becomes "<md5>.jpg", and a file with no
		// extension gets no dot.
		String name = DemoUtils.md5(path + System.currentTimeMillis()) + (ext.length() > 0 ? "." + ext : "");
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			DemoUtils.copy(in, new File(dir, name));
		} catch (IOException e) {
			LogUtil.e(TAG, "copy " + path + " failed: " + e);
			// A failed copy returns null before any row is written.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "close " + path + " failed: " + e);
				}
			}
		}
		ContentValues values = new ContentValues();
		values.put("big_img_path", name);
		values.put("is_gif", gif ? 1 : 0);
		long id = IMSQLiteHelper.getDatabase().insert(TABLE, null, values);
		// The new ImgInfo has no msgId yet, and only the file name, not the full path, is stored.
		return new ImgInfo(id, null, name, gif);
	}

	/**
	 * 记下图片所属消息的 msgId
	 */
	public void updateImageInfo(ImgInfo imgInfo) {
		ContentValues values = new ContentValues();
		values.put("msglocalid", imgInfo.getMsgLocalId());
		IMSQLiteHelper.getDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(imgInfo.getId())});
	}

	/**
	 * 这些图片消息（msgId）的图片，顺序与 msgIds 相同；找不到的消息没有对应项
	 */
	public List<ViewImageInfo> getViewImageInfos(List<String> msgIds) {
		ArrayList<ViewImageInfo> infos = new ArrayList<ViewImageInfo>();
		for (String msgId : msgIds) {
			// One query per msgId reads local_path from the conversation row, not from a collected
			// copy.
			Cursor cursor = IMSQLiteHelper.getDatabase().query(IMSQLiteHelper.TABLE_MESSAGES, new String[]{"local_path"},
					"msgid = ? AND collected = 0", new String[]{msgId}, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					infos.add(new ViewImageInfo(msgId, cursor.getString(0)));
				}
			} finally {
				cursor.close();
			}
		}
		return infos;
	}
}
