/*
 * Shows short toasts with the application context from AppManage. A call on the main thread shows
 * the toast at once. A call from any other thread posts it to a handler bound to the main looper.
 * showDebug passes a message on only when AppManage reports a debuggable build.
 */
package com.evvozo.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evvozo.core.AppManage;

/**
 * Short toasts on the main thread, whatever thread asks for them.
 */
public class ToastUtil {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void showMessage(int resId) {
		showMessage(AppManage.getContext().getString(resId));
	}

	public static void showMessage(final String msg) {
		// The test compares loopers, so a background thread with a looper of its own still posts
		// to the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(AppManage.getContext(), msg, Toast.LENGTH_SHORT).show();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AppManage.getContext(), msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Shown only in a debuggable build.
	 */
	public static void showDebug(String msg) {
		if (AppManage.isApkDebugable()) {
			showMessage(msg);
		}
	}
}
