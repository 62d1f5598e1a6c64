// Stand-in for ShareSDK's third-party login helper (cn.sharesdk.login.LoginApi): only the members this app calls.
package cn.sharesdk.login;

import android.content.Context;

/**
 * Signs in through a platform. Sign-in is a service outside the app and no platform is authorised
 * here, so login ends at once without user data: the listener is never called and the
 * setters keep nothing.
 */
public class LoginApi {

	public void setPlatform(String platform) {
	}

	public void setOnLoginListener(OnLoginListener loginListener) {
	}

	/**
	 * Does nothing: the platform is not authorised, so there is no user data to report.
	 */
	public void login(Context context) {
	}
}
