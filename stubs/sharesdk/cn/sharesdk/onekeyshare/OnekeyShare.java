// Stand-in for ShareSDK's one-key share UI (cn.sharesdk.onekeyshare.OnekeyShare): only the members this app calls.
package cn.sharesdk.onekeyshare;

import android.content.Context;

/**
 * The share panel. Sharing is a service outside the app: the setters keep nothing and show
 * displays nothing.
 */
public class OnekeyShare {

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	/**
	 * Shows nothing.
	 */
	public void show(Context context) {
	}
}
