// Stand-in for ShareSDK's third-party login helper (cn.sharesdk.login.Tool): only the members this app calls.
package cn.sharesdk.login;

import cn.sharesdk.framework.Platform;

public class Tool {
	private Tool() {
	}

	/**
	 * Always false: sign-in is a service outside the app and no platform is authorised here, so
	 * the app starts no login.
	 */
	public static boolean canGetUserInfo(Platform platform) {
		return false;
	}
}
