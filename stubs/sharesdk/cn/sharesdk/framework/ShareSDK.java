// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): only the members this app calls.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Gives the platform of a name, such as QQ.NAME or Wechat.NAME.
 */
public class ShareSDK {
	private ShareSDK() {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
