/*
 * Stand-in for the Yuntongxun (CCP) IM cloud SDK class com.yuntongxun.ecsdk.ECError, which no
 * registry serves. Only the members the app calls, written from the app's own code.
 */
package com.yuntongxun.ecsdk;

/**
 * The result of an SDK request: 200 means success, anything else is an error code.
 */
public class ECError {

	/** The code the SDK reports for a request that succeeded. */
	public static final int SUCCESS = 200;

	public int errorCode;

	public ECError(int errorCode) {
		this.errorCode = errorCode;
	}
}
