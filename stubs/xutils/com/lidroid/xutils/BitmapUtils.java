// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images over HTTP into views. Bitmaps are kept in the memory cache of BitmapGlobalConfig;
 * downloads run on a small thread pool and the callback is called on the main thread. display is
 * to be called on the main thread.
 */
public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Context context;
	private final LruCache<String, Bitmap> memoryCache;
	private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	/**
	 * The uri each container was last given, so that a late download for a reused view (a list
	 * row) does not replace the image it shows now.
	 */
	private final Map<View, String> pendingUris = new WeakHashMap<>();
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private int loadingImage;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		this.context = context;
		this.memoryCache = BitmapGlobalConfig.getInstance(context, null).getMemoryCache();
	}

	/**
	 * Pixel format of the bitmaps decoded by later loads.
	 */
	public void configDefaultBitmapConfig(Bitmap.Config config) {
		this.bitmapConfig = config;
	}

	/**
	 * Image an ImageView shows while later loads run.
	 */
	public void configDefaultLoadingImage(int resId) {
		this.loadingImage = resId;
	}

	/**
	 * Image given to onLoadFailed by later loads.
	 */
	public void configDefaultLoadFailedImage(int resId) {
		this.loadFailedImage = resId;
	}

	/**
	 * A cached bitmap is given to onLoadCompleted at once. Otherwise an ImageView shows the loading
	 * image and the uri is downloaded; an empty uri, an HTTP error or data that is not an image
	 * give onLoadFailed with the load-failed image.
	 */
	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		final Drawable failedDrawable = loadFailedImage == 0 ? null : context.getDrawable(loadFailedImage);
		if (TextUtils.isEmpty(uri)) {
			pendingUris.remove(container);
			callBack.onLoadFailed(container, uri, failedDrawable);
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			pendingUris.remove(container);
			callBack.onLoadCompleted(container, uri, cached, displayConfig, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		pendingUris.put(container, uri);
		if (loadingImage != 0 && container instanceof ImageView) {
			((ImageView) container).setImageResource(loadingImage);
		}
		final Bitmap.Config config = bitmapConfig;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			Bitmap bitmap = null;
			try {
				bitmap = download(uri, config, (total, current) -> mainHandler.post(() -> {
					if (uri.equals(pendingUris.get(container))) {
						callBack.onLoading(container, uri, displayConfig, total, current);
					}
				}));
			} catch (IOException e) {
				// reported below as a failed load
			}
			if (bitmap != null) {
				memoryCache.put(uri, bitmap);
			}
			final Bitmap result = bitmap;
			mainHandler.post(() -> {
				if (!uri.equals(pendingUris.get(container))) {
					return;
				}
				pendingUris.remove(container);
				if (result != null) {
					callBack.onLoadCompleted(container, uri, result, displayConfig, BitmapLoadFrom.URI);
				} else {
					callBack.onLoadFailed(container, uri, failedDrawable);
				}
			});
		});
	}

	private interface Progress {
		void onProgress(long total, long current);
	}

	/**
	 * @return the decoded bitmap, or null when the response is not a decodable image
	 */
	private static Bitmap download(String uri, Bitmap.Config config, Progress progress) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			if (conn.getResponseCode() >= 300) {
				return null;
			}
			long total = conn.getContentLengthLong();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, count);
					progress.onProgress(total, bytes.size());
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config;
			return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size(), options);
		} finally {
			conn.disconnect();
		}
	}
}
