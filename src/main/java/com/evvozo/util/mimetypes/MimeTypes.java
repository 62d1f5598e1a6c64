/*
 * Maps lowercase file extensions to MIME types and MIME types to icon resource ids. getMimeType
 * asks the platform MimeTypeMap first and uses the local table only as a fallback.
 */
package com.evvozo.util.mimetypes;

import android.webkit.MimeTypeMap;

import com.evvozo.yuntongxun.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
	private Map<String, String> mMimeTypes = new HashMap<String, String>();
	private Map<String, Integer> mIcons = new HashMap<String, Integer>();

	public void put(String mimeType, String extension, int icon) {
		put(mimeType, extension);
		mIcons.put(mimeType, icon);
	}

	public void put(String mimeType, String extension) {
		// Stored lowercase to match the lowercased lookup in getMimeType.
		extension = extension.toLowerCase();
		mMimeTypes.put(extension, mimeType);
	}

	public String getMimeType(String filename) {
		String extension = FileUtils.getExtension(filename);
		String mimetype = null;

		if (extension.length() > 0) {
			// The first character is dropped before asking the platform, but the local map is
			// looked up with the full extension string.
			mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension.substring(1));

			if (mimetype != null)
				return mimetype;
		}

		extension = extension.toLowerCase();
		mimetype = mMimeTypes.get(extension);

		if (mimetype == null)
			mimetype = "*/*";

		return mimetype;
	}

	public int getIcon(String mimetype) {
		Integer iconResId = mIcons.get(mimetype);
		// 0 when no icon was registered for that type.
		return iconResId == null ? 0 : iconResId;
	}
}
