// Stand-in for ShareSDK's third-party login helper (cn.sharesdk.login.OnLoginListener): only the members this app calls.
package cn.sharesdk.login;

import java.util.HashMap;

/**
 * Receives the result of LoginApi.login. This stand-in never calls it.
 */
public interface OnLoginListener {
	boolean onLogin(String platform, HashMap<String, Object> res);

	boolean onRegister(UserInfo info);
}
