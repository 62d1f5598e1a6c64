/*
 * Holds the current ClientUser in a static field behind a lazily created singleton; setClientUser
 * replaces it and the static getClientUser reads it without needing the instance.
 */
package com.evvozo.module;

import com.evvozo.core.MVC_M;
import com.evvozo.module.bean.ClientUser;

public class UserModule extends MVC_M {
	
	public static final String TAG = UserModule.class.getSimpleName();
	private static UserModule instance;
	private static ClientUser clientUser = new ClientUser("");

	public static UserModule getInstance() {
		if (instance==null) {
			instance = synInstance();
		}
		return instance;
	}
	private static synchronized UserModule synInstance(){
		if (instance==null) instance = new UserModule();
		return instance;
	}
	private UserModule(){
		
	}
	
	
	/**
	 * Writes the shared static field, so every later getClientUser call sees the new value.
	 */
	public void setClientUser(ClientUser clientUser) {
		UserModule.clientUser = clientUser;
	}

	public static ClientUser getClientUser() {
		return clientUser;
	}
}
