package com.obnetro.woqu.util;

import android.util.Log;

/**
 * Log shortcuts under one tag.
 */
public class L {
	private static final String TAG = "L";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
