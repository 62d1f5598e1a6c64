// Stand-in for ShareSDK (cn.sharesdk.wechat.friends.Wechat): only the members this app calls.
package cn.sharesdk.wechat.friends;

/**
 * Name of the WeChat platform, for ShareSDK.getPlatform.
 */
public class Wechat {
	public static final String NAME = "Wechat";

	private Wechat() {
	}
}
