/*
 * Stand-in for the Yuntongxun (CCP) IM cloud SDK class com.yuntongxun.ecsdk.ECInitParams, which no
 * registry serves. Only the members the app calls, written from the app's own code.
 */
package com.yuntongxun.ecsdk;

/**
 * What ECDevice.login needs: the IM user id, the application key and token, how the user
 * authenticates and the login mode.
 */
public class ECInitParams {

	public enum LoginMode {
		/** Log in again with the stored account. */
		AUTO,
		/** Log in now, even if the account is logged in elsewhere. */
		FORCE_LOGIN
	}

	public enum LoginAuthType {
		/** The application key and token authenticate the user. */
		NORMAL_AUTH,
		/** The user's password authenticates the user. */
		PASSWORD_AUTH
	}

	private String userid;
	private String appKey;
	private String token;
	private LoginAuthType authType = LoginAuthType.NORMAL_AUTH;
	private String pwd;
	private LoginMode mode = LoginMode.AUTO;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAuthType(LoginAuthType authType) {
		this.authType = authType;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setMode(LoginMode mode) {
		this.mode = mode;
	}
}
