// Stand-in for the social-share SDK: the chat / moments platform handler (does nothing).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId) {
	}

	/**
	 * The flag is ignored here; the SDK's handler then shares to moments.
	 */
	public void setToCircle(boolean toCircle) {
	}
}
