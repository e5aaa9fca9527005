// Stand-in for the social-share SDK: share panel settings. The stand-in shares through Android's own
// chooser, so platform lists have no effect and no login handler ever waits for a result.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
	}

	/** No login handler is registered, so no request code belongs to one. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
