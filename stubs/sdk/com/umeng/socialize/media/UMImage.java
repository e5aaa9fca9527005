// Stand-in for the social-share SDK: an image to share, given as a file path or a URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

	private final String imagePath;

	public UMImage(Context context, String pathOrUrl) {
		imagePath = pathOrUrl;
	}

	/** The path or URL the image was made with. */
	public String getImagePath() {
		return imagePath;
	}
}
