// Stand-in for ShareSDK (cn.sharesdk.framework.PlatformActionListener): only the members this app calls.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Outcome of an action on a platform. Nothing in this stand-in calls it.
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
