/*
 * Holds one user's login values. The id is fixed at construction; key, token, auth type and
 * password are set afterwards and stay null until then.
 */
package com.evvozo.module.bean;

import com.yuntongxun.ecsdk.ECInitParams;

/**
 * The IM (Yuntongxun) account the app logs in with; the phone number is the IM user id.
 */
public class ClientUser {

	/**
	 * There is no setter, so a different user needs a new instance.
	 */
	private String userId;
	private String appKey;
	private String appToken;
	private ECInitParams.LoginAuthType loginAuthType;
	private String password;

	public ClientUser(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public ECInitParams.LoginAuthType getLoginAuthType() {
		return loginAuthType;
	}

	public void setLoginAuthType(ECInitParams.LoginAuthType loginAuthType) {
		this.loginAuthType = loginAuthType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
