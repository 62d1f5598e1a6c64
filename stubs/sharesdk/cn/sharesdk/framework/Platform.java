// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): only the members this app calls.
package cn.sharesdk.framework;

/**
 * A sign-in and sharing platform, known here by its name only. No platform is ever authorised in
 * this stand-in, as sign-in is a service outside the app.
 */
public class Platform {
	private final String name;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
