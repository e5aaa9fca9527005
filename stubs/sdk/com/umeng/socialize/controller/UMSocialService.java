// Stand-in for the social-share SDK: keeps the text and image set for sharing and shares them
// through Android's share chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.io.File;

public class UMSocialService {

	/** Result code of a share that was handed on. */
	private static final int CODE_SUCCESS = 200;

	private final SocializeConfig config = new SocializeConfig();
	private String shareText;
	private UMImage shareImage;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String text) {
		shareText = text;
	}

	/** Keeps the image of the media; a later call replaces it. */
	public void setShareMedia(UMediaObject media) {
		if (media instanceof UMImage) {
			shareImage = (UMImage) media;
		} else if (media instanceof BaseShareContent) {
			shareImage = ((BaseShareContent) media).getShareImage();
		}
	}

	/**
	 * Opens Android's share chooser with the kept text, and the image when it is a file on this
	 * device, then reports the share to the listener as done.
	 */
	public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (shareText != null) {
			send.putExtra(Intent.EXTRA_TEXT, shareText);
		}
		if (shareImage != null && shareImage.getImagePath() != null) {
			File file = new File(shareImage.getImagePath());
			if (file.isFile()) {
				send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
		}
		activity.startActivity(Intent.createChooser(send, null));
		// onComplete comes as soon as the chooser opens, before anything is picked or sent;
		// Umeng's SDK reports only when the share ends.
		if (listener != null) {
			listener.onComplete(SHARE_MEDIA.GENERIC, CODE_SUCCESS, new SocializeEntity());
		}
	}
}
