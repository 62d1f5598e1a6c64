/*
 * Logs the current user in to the yuntongxun IM SDK and logs them out. init builds ECInitParams
 * from UserModule's client user, registers IMChattingHelper for incoming messages and starts the
 * login. The login result and the logout are both announced as broadcasts through the application
 * context that init stores. logout only broadcasts if init has run before it.
 */
package com.evvozo.yuntongxun;

import android.content.Context;
import android.content.Intent;

import com.evvozo.module.UserModule;
import com.evvozo.module.bean.ClientUser;
import com.evvozo.util.LogUtil;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;

/**
 * 容联云 IM 的登录与登出。登录结果以广播 ACTION_SDK_CONNECT（int 附加值 "error"，200 为成功）通知，
 * 登出以广播 ACTION_LOGOUT 通知（接收方用 ServiceMessages.makeIntentFilter() 注册）。
 */
public class SDKCoreHelper {

	public static final String TAG = SDKCoreHelper.class.getSimpleName();

	public static final String ACTION_SDK_CONNECT = "com.yuntongxun.Intent_Action_SDK_CONNECT";
	public static final String ACTION_LOGOUT = "com.yuntongxun.ECDemo_logout";

	private static SDKCoreHelper sInstance;

	private Context mContext;

	public static synchronized SDKCoreHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SDKCoreHelper();
		}
		return sInstance;
	}

	private SDKCoreHelper() {
	}

	/**
	 * 用 UserModule.getClientUser() 的账号登录 IM，并开始接收消息
	 */
	public static void init(Context context, ECInitParams.LoginMode mode) {
		final SDKCoreHelper helper = getInstance();
		// The application context is kept because the login and logout callbacks can come after
		// the calling activity is gone.
		helper.mContext = context.getApplicationContext();

		ClientUser user = UserModule.getClientUser();
		ECInitParams params = new ECInitParams();
		params.setUserid(user.getUserId());
		params.setAppKey(user.getAppKey());
		params.setToken(user.getAppToken());
		params.setAuthType(user.getLoginAuthType());
		params.setPwd(user.getPassword());
		params.setMode(mode);

		// The receive listener is registered before login, so messages that arrive right after the
		// connection go to IMChattingHelper.
		ECDevice.setOnChatReceiveListener(IMChattingHelper.getInstance());
		ECDevice.login(params, new ECDevice.OnLoginListener() {
			@Override
			public void onLoginComplete(ECError error) {
				LogUtil.d(TAG, "IM login: " + error.errorCode);
				Intent intent = new Intent(ACTION_SDK_CONNECT);
				intent.putExtra("error", error.errorCode);
				// The error code is always broadcast, for success as well as failure, so receivers
				// decide the outcome themselves.
				helper.mContext.sendBroadcast(intent);
			}
		});
	}

	/**
	 * 当前登录用户的聊天管理，未登录时为 null
	 */
	public static ECChatManager getECChatManager() {
		// This is null when no one is logged in; IMChattingHelper treats that case as having no
		// session.
		return ECDevice.getECChatManager();
	}

	/**
	 * 是否支持音视频通话
	 */
	public boolean isSupportMedia() {
		return ECDevice.isSupportMedia();
	}

	/**
	 * 登出 IM
	 */
	public static void logout() {
		final SDKCoreHelper helper = getInstance();
		ECDevice.logout(new ECDevice.OnLogoutListener() {
			@Override
			public void onLogout() {
				// Before any init the context is null, and the logout then sends no broadcast.
				if (helper.mContext != null) {
					helper.mContext.sendBroadcast(new Intent(ACTION_LOGOUT));
				}
			}
		});
	}
}
