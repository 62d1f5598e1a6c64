/*
 * Stand-in for the Yuntongxun (CCP) IM cloud SDK class
 * com.yuntongxun.ecsdk.platformtools.ECHandlerHelper, which no registry serves. Only the members the
 * app calls, written from the app's own code.
 */
package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs work off the main thread, on one background thread shared by every instance.
 */
public class ECHandlerHelper {

	private static Handler sHandler;

	public ECHandlerHelper() {
		getTheadHandler();
	}

	/**
	 * Queues the runnable on the background thread.
	 */
	public void postRunnOnThead(Runnable runnable) {
		getTheadHandler().post(runnable);
	}

	/**
	 * The handler of the background thread.
	 */
	public Handler getTheadHandler() {
		synchronized (ECHandlerHelper.class) {
			if (sHandler == null || !sHandler.getLooper().getThread().isAlive()) {
				HandlerThread thread = new HandlerThread("ECHandlerHelper");
				thread.start();
				sHandler = new Handler(thread.getLooper());
			}
			return sHandler;
		}
	}
}
