// Stand-in for the social-share SDK: share content for one platform, holding its image.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

	private final UMImage shareImage;

	protected BaseShareContent(UMImage image) {
		shareImage = image;
	}

	public UMImage getShareImage() {
		return shareImage;
	}
}
