package com.evvozo.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON access. Every getter accepts a null object and a missing key: objects, arrays and
 * strings come back as null, numbers as 0 and booleans as false.
 */
public class Tools {

	/**
	 * The text of any value (a number 5 gives "5", true gives "true"); null when the key is missing
	 * or its value is JSON null.
	 */
	public static String getJsonString(JSONObject jo, String key) {
		if (jo == null || jo.isNull(key)) {
			return null;
		}
		return jo.opt(key).toString();
	}

	/** The object under key, or null when it is missing or not an object. */
	public static JSONObject getJSONObject(JSONObject jo, String key) {
		if (jo == null) {
			return null;
		}
		return jo.optJSONObject(key);
	}

	/** Parses a JSON object from text; null when the text is null or not a JSON object. */
	public static JSONObject getJSONObject(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The array under key, or null when it is missing or not an array. */
	public static JSONArray getJsonArray(JSONObject jo, String key) {
		if (jo == null) {
			return null;
		}
		return jo.optJSONArray(key);
	}

	/** The int under key (numbers and numeric strings); 0 when missing or not a number. */
	public static int getJsonInt(JSONObject jo, String key) {
		if (jo == null) {
			return 0;
		}
		return jo.optInt(key, 0);
	}

	/** The long under key; 0 when missing or not a number. */
	public static long getJsonLong(JSONObject jo, String key) {
		if (jo == null) {
			return 0L;
		}
		return jo.optLong(key, 0L);
	}

	/** The float under key; 0 when missing or not a number. */
	public static float getJsonFloat(JSONObject jo, String key) {
		if (jo == null) {
			return 0f;
		}
		return (float) jo.optDouble(key, 0d);
	}

	/** The boolean under key (true/false or "true"/"false"); false when missing. */
	public static boolean getJsonBoolean(JSONObject jo, String key) {
		if (jo == null) {
			return false;
		}
		return jo.optBoolean(key, false);
	}

	/** The object at index, or null when the array is null or that item is not an object. */
	public static JSONObject getJsonObjectByindex(JSONArray ja, int index) {
		if (ja == null) {
			return null;
		}
		return ja.optJSONObject(index);
	}

	/** Puts value under key; a null value removes the key, as JSONObject.put does. */
	public static void putJsonValue(JSONObject jo, String key, Object value) {
		if (jo == null) {
			return;
		}
		try {
			jo.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
