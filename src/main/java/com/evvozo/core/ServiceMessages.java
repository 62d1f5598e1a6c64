/*
 * Defines classroom broadcast keys and builds an IntentFilter matching three yuntongxun SDK
 * actions plus the classroom message-type action; the class-id constant is not added to it.
 */
package com.evvozo.core;

import android.content.IntentFilter;

public class ServiceMessages {
	public static final String CLASSROMM_MSG_TYPE = "com.evvozo.classroom.msgtype";
	public static final String CLASSROMM_MSG_CLASS_ID = "com.evvozo.classroom.classid";

	public static IntentFilter makeIntentFilter(){
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.yuntongxun.ECDemo_logout");
		intentFilter.addAction("com.yuntongxun.Intent_Action_SDK_CONNECT");
		intentFilter.addAction("com.yuntongxun.Intent_ACTION_KICK_OFF");
		intentFilter.addAction(CLASSROMM_MSG_TYPE);
		return intentFilter;
	}

}
