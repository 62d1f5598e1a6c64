/*
 * Shows one shared, reference-counted progress dialog, so overlapping callers share it and it
 * closes only when the last of them hides it. show posts message 2 to a main-looper Handler, which
 * runs showInstance on the UI thread. showInstance creates the dialog on the first request and
 * re-arms a single delayed message 1 that calls hide as a timeout. hide decrements the count and
 * dismisses the dialog at zero, while Restore dismisses it at once and resets the count.
 */
package com.evvozo.util;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;
import com.evvozo.angleclass.R;
import com.evvozo.core.AppManage;
import com.evvozo.core.BaseDialog;

public class ProgressDialog {

	public final static String TAG = ProgressDialog.class.getSimpleName();

	private Handler handler = null;
	private PDialog pDialog;

	/**
	 * Number of outstanding show requests; 0 means no dialog is up.
	 */
	private int count = 0;

	private ProgressDialog() {

		// Bound to the main looper so show and timeout hides run on the UI thread whatever thread
		// calls show; what 1 means hide, what 2 means show with the delay in obj.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					hide();
					break;
				case 2:
					int delay = (Integer) msg.obj;
					showInstance(delay);
					break;
				default:
					break;
				}
			}
		};
	}

	private static ProgressDialog instance;

	public static ProgressDialog getInstance() {

		// Unlocked check first, so only calls made before the instance exists take the lock in
		// synInstance, which checks again.
		if (instance == null) {
			instance = synInstance();
		}
		return instance;
	}

	private synchronized static ProgressDialog synInstance() {
		if (instance == null) {
			instance = new ProgressDialog();
		}
		return instance;
	}

	/**
	 * 重置显示计数，并关掉正在显示的对话框和它的自动隐藏
	 */
	public void Restore() {
		if (pDialog != null && count != 0) {
			pDialog.dismiss();
		}
		handler.removeMessages(1);
		count = 0;
	}

	public void show() {
		// Default timeout of 10000 ms.
		show(10000);
	}

	public void show(int delay) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = delay;
		handler.sendMessage(msg);
	}
	
	public void showInstance(int delay) {
		// Example: the first call at count 0 shows the dialog and arms a hide, so count is 1; a
		// second call cancels that hide, arms a new one and makes count 2. AppManage.getContext()
		// must be a FragmentActivity or the cast throws.
		if (count == 0) {
			pDialog = new PDialog();
			pDialog.show(((FragmentActivity)AppManage.getContext()).getFragmentManager(), "PDialog");
		} else {
			if (handler.hasMessages(1)) {
				handler.removeMessages(1);
			}
		}
		handler.sendEmptyMessageDelayed(1, delay);
		count++;
	}

	public void hide() {
		// Skips calls with no dialog or a zero count, so extra hides never push count below zero.
		if (pDialog != null && count != 0) {
			count--;
			if (count == 0) {
				pDialog.dismiss();
				if (handler.hasMessages(1)) {
					handler.removeMessages(1);
				}
			}
		}
	}

	public static class PDialog extends BaseDialog {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = inflater.inflate(R.layout.dialog_progress, container,
					false);
			ViewUtils.inject(this, view);
			// Installs the Back-key listener; despite its name, it does not handle a press here.
			onBackPressed();
			return view;
		}

		public void onBackPressed() {
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					 // Consumes the first Back press, so the user cannot dismiss the dialog;
					 // repeated key events return false.
					 if (keyCode == KeyEvent.KEYCODE_BACK
			                    && event.getRepeatCount() == 0) {
			                return true;
			            }
					return false;
				}
			});
		}
	}
}
