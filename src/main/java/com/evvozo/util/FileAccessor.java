package com.evvozo.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the chat keeps its pictures and voice clips: folders of an "AngleClass" folder on the
 * external storage, each created when first asked for.
 */
public class FileAccessor {

	public static final String APPS_ROOT_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/AngleClass";

	/** 图片目录 */
	public static final String IMESSAGE_IMAGE = APPS_ROOT_DIR + "/image";

	/** 语音目录 */
	public static final String IMESSAGE_VOICE = APPS_ROOT_DIR + "/voice";

	public static boolean isExistExternalStore() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * The picture folder, or null when it cannot be created.
	 */
	public static String getImagePathName() {
		return makeDir(IMESSAGE_IMAGE);
	}

	/**
	 * The voice folder, or null when it cannot be created.
	 */
	public static String getVoicePathName() {
		return makeDir(IMESSAGE_VOICE);
	}

	/**
	 * A new file in the picture folder for the camera to write, or null without that folder.
	 */
	public static File getTackPicFilePath() {
		String dir = getImagePathName();
		if (dir == null) {
			return null;
		}
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	private static String makeDir(String path) {
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}
}
