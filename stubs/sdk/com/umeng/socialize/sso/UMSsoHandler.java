// Stand-in for the social-share SDK: a platform handler. Sharing goes through Android's chooser, so
// adding a handler and passing it a login result do nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
