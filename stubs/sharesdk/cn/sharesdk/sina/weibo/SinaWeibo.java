// Stand-in for ShareSDK (cn.sharesdk.sina.weibo.SinaWeibo): only the members this app calls.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * The Sina Weibo platform.
 */
public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(NAME);
	}
}
