// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Receives the progress and outcome of BitmapUtils.display, always on the main thread.
 */
public abstract class BitmapLoadCallBack<T extends View> {

	/**
	 * Called as the image is downloaded; total is -1 when the length is unknown.
	 */
	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

	/**
	 * @param failedDrawable the configured load-failed image, or null when none is configured
	 */
	public abstract void onLoadFailed(T container, String uri, Drawable failedDrawable);
}
