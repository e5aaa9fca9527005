// Stand-in for the app-update SDK: there is no update server, so no newer version is ever known.
// The silent check at start shows nothing; the forced check tells the user so.
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class UmengUpdateAgent {

	/**
	 * Empty here, while the SDK's agent queries its update server.
	 */
	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
		Toast.makeText(context, "没有发现新版本", Toast.LENGTH_SHORT).show();
	}
}
