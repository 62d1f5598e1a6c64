/*
 * Holds a server reply: the parsed JSON root, its code with the matching error value, and the url
 * that LNet sets.
 */
package com.evvozo.net;

import org.json.JSONException;
import org.json.JSONObject;

public class LRsp {
	/**
	 * Stays -1 when the text is not valid JSON or has no int code; in the second case root is
	 * still set.
	 */
	private int code = LNet.CSC_SEND_ERROR;
	private JSONObject root = null;
	private String url = null;

	public LRsp(String json) {
		try {
			root = new JSONObject(json);
			code = root.getInt("code");
			weNetError = WENetError.fromId(code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used by LNet for network errors, where code is -1 and root and url are null.
	 */
	public LRsp() {

	}

	private WENetError weNetError = null;

	public WENetError getWeNetError() {
		return weNetError;
	}

	/**
	 * 获取状态码.
	 * 
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * 获取服务器返回的原始JSONObject对象.
	 * 
	 * @return
	 */
	public JSONObject getRoot() {
		return root;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 获取当前请求的url.
	 * 
	 * @return
	 */
	public String getUrl() {
		return url;
	}

}
