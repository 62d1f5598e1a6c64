package com.evvozo.angleclass;

import android.app.Application;
import android.content.Intent;

import com.evvozo.core.AppManage;
import com.evvozo.core.MyService;
import com.evvozo.net.LNet;
import com.evvozo.net.WENetConfig;

public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Runs on the main thread, so LNet's handler delivers network callbacks there. MyService is
	 * started so that AppManage.dispatch has a service to broadcast through.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppManage.getInstance().setContext(this);
		AppManage.getInstance().init();
		LNet.getInstance().init(WENetConfig.SERVER_KEY, WENetConfig.HOST_NAME);
		startService(new Intent(this, MyService.class));
	}
}
