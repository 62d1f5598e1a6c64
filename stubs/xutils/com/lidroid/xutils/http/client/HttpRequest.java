// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.http.client;

/**
 * Holds the request methods HttpUtils.send accepts.
 */
public class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		POST
	}
}
