// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): only the members this app calls.
package com.umeng.update;

import android.content.Context;

/**
 * Update checks are a service outside the app: no update is ever found, so nothing is shown.
 */
public class UmengUpdateAgent {
	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	/**
	 * Finds no update and does nothing.
	 */
	public static void update(Context context) {
	}
}
