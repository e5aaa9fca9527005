// Stand-in for the social-share SDK: share content for the microblog platform.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {

	public SinaShareContent(UMImage image) {
		super(image);
	}
}
