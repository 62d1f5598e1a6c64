// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The one in-memory bitmap cache, keyed by uri, that every BitmapUtils uses. It holds up to an
 * eighth of the VM's maximum memory. There is no disk cache.
 */
public class BitmapGlobalConfig {
	private static BitmapGlobalConfig instance;

	private final LruCache<String, Bitmap> memoryCache;

	private BitmapGlobalConfig() {
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String uri, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * @param diskCachePath not used, as there is no disk cache
	 */
	public static synchronized BitmapGlobalConfig getInstance(Context context, String diskCachePath) {
		if (instance == null) {
			instance = new BitmapGlobalConfig();
		}
		return instance;
	}

	public LruCache<String, Bitmap> getMemoryCache() {
		return memoryCache;
	}

	/**
	 * Drops every cached bitmap.
	 */
	public void clearCache() {
		memoryCache.evictAll();
	}

	/**
	 * Drops the bitmap cached for this uri, so the next display downloads it again.
	 */
	public void clearCache(String uri) {
		memoryCache.remove(uri);
	}
}
