package com.obnetro.woqu.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient getters: a null object, an absent key or an unconvertible value yields the default, ""
 * or 0. Callers cannot tell a missing value from a real empty string or zero.
 */
public class JsonGetUtil {
	public static String getString(JSONObject object, String str) {
		String strThis = "";
		if (object!=null&&object.has(str))

			try {
				strThis = object.getString(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		else {
			Log.e("JsonGetUtil", "object don't has" + str);
		}
		return strThis;
	}

	public static int getInt(JSONObject object, String str) {
		int intThis = 0;
		if (object!=null&&object.has(str))
			try {
				// org.json also converts numeric strings here, e.g. "7" gives 7.
				intThis = object.getInt(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		else {
			Log.e("JsonGetUtil", "object don't has" + str);
			Log.e("JsonGetUtil object", String.valueOf(object));
		}
		return intThis;
	}
}
