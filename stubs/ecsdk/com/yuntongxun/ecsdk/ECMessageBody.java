/*
 * Stand-in for the Yuntongxun (CCP) IM cloud SDK class com.yuntongxun.ecsdk.ECMessageBody, which no
 * registry serves. Only the members the app calls, written from the app's own code.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcelable;

/**
 * The content of an ECMessage: text, a file, or a voice clip (see the im package).
 */
public abstract class ECMessageBody implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}
}
