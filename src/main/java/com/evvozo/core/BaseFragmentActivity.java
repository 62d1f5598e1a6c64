package com.evvozo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the app's activities. While it exists it receives the ServiceMessages broadcasts and
 * hands each one to receiveMessage; it also keeps AppManage's context on the current activity.
 */
public class BaseFragmentActivity extends FragmentActivity {

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			receiveMessage(context, intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManage.getInstance().setContext(this);
		// The broadcasts come from this app only.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, ServiceMessages.makeIntentFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, ServiceMessages.makeIntentFilter());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManage.getInstance().setContext(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Called for each ServiceMessages broadcast; does nothing unless overridden.
	 */
	protected void receiveMessage(Context context, Intent intent) {
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
