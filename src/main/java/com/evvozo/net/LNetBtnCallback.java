/*
 * Wraps another callback to keep a view disabled while a request is in flight. Construction
 * disables the view and schedules re-enabling after 10 seconds. A reply runs the wrapped callback
 * and then shortens the remaining wait to 500 ms. Because LNet never calls the request callback on
 * a network error, that case falls back to the 10-second timer.
 */
package com.evvozo.net;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class LNetBtnCallback implements LNetCallback {
	private LNetCallback mCallback = null;
	private View view = null;

	public LNetBtnCallback(LNetCallback cb, View view) {
		this.mCallback = cb;
		this.view = view;
		init();
	}

	public LNetBtnCallback() {
		this(null, null);
	}

	public LNetBtnCallback(LNetCallback cb) {
		this(cb, null);
	}

	public LNetBtnCallback(View view) {
		this(null, view);
	}

	private void init() {
		setViewEnabled(false);
		mHandler.sendEmptyMessageDelayed(0, 10000);
	}

	private void setViewEnabled(boolean enable) {
		if (view != null) {
			try {
				view.setEnabled(enable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so this Handler already exists when init
	 * posts to it; it binds to the constructing thread's Looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setViewEnabled(true);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void doAction(LRsp rsp) throws Exception {
		if (mCallback != null) {
			// If the wrapped callback throws, the re-scheduling below is skipped and the view
			// waits for the 10-second timer.
			mCallback.doAction(rsp);
		}
		if (view != null) {
			if (view.isEnabled() == false) {
				if (mHandler.hasMessages(0)) {
					mHandler.removeMessages(0);
				}
				mHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	}

}
