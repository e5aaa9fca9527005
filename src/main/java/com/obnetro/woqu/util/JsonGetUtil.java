/*
 * Reads a String or int from a JSONObject without throwing: a null object or missing key is logged
 * and yields "" or 0, and a JSONException from the lookup is printed and yields the same default.
 */
package com.obnetro.woqu.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetUtil {
	public static String getString(JSONObject object, String key) {
		String value = "";
		if (object!=null&&object.has(key))

			try {
				value = object.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		else {
			Log.e("JsonGetUtil", "object don't has" + key);
		}
		return value;
	}

	public static int getInt(JSONObject object, String key) {
		int value = 0;
		if (object!=null&&object.has(key))
			try {
				value = object.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		else {
			Log.e("JsonGetUtil", "object don't has" + key);
			Log.e("JsonGetUtil object", String.valueOf(object));
		}
		return value;
	}
}
