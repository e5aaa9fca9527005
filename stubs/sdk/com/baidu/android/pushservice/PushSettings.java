// Stand-in for the push SDK's settings: there is no push service, so settings do nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

	public static void enableDebugMode(Context context, boolean debugEnabled) {
	}
}
