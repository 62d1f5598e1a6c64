/*
 * Bound service that registers itself with AppManage in onCreate and clears that registration in
 * onDestroy, so AppManage broadcasts only while it lives. LocalBinder hands the instance to
 * clients in the same process.
 */
package com.evvozo.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class MyService extends Service {
	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		AppManage.getInstance().setmService(this);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return this.mBinder;
	}

	@Override
	public void onDestroy() {
		AppManage.getInstance().setmService(null);
	}

	public class LocalBinder extends Binder {
		public MyService getService() {
			return MyService.this;
		}
	}
}
