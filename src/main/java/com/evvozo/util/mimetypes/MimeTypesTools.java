package com.evvozo.util.mimetypes;

import android.content.Context;

public class MimeTypesTools {

	private static final MimeTypes mimeTypes = new MimeTypes();

	/**
	 * The MIME type of a file by its extension: the system's map first, then the wildcard type
	 * (see MimeTypes.getMimeType).
	 */
	public static String getMimeType(Context context, String path) {
		return mimeTypes.getMimeType(path);
	}
}
