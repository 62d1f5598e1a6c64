// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Receives the progress and outcome of HttpUtils.send, always on the main thread.
 */
public abstract class RequestCallBack<T> {

	/**
	 * Called once before the request is sent.
	 */
	public void onStart() {
	}

	/**
	 * Called as the body is written; total is -1 when the length is unknown.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/**
	 * Called for a response status below 300.
	 */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/**
	 * Called for an I/O error or a response status of 300 or above; msg is the error's message.
	 */
	public abstract void onFailure(HttpException error, String msg);
}
