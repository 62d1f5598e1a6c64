// Stand-in for ShareSDK (cn.sharesdk.tencent.qq.QQ): only the members this app calls.
package cn.sharesdk.tencent.qq;

/**
 * Name of the QQ platform, for ShareSDK.getPlatform.
 */
public class QQ {
	public static final String NAME = "QQ";

	private QQ() {
	}
}
