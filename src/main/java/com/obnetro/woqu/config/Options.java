/*
 * Factory for Universal Image Loader display options. Each call builds a new DisplayImageOptions
 * object, and all of them use the same drawable while loading and on failure. The variants differ
 * in memory and disk caching, bitmap format, scaling and the final displayer: a fade-in, rounded
 * corners or the app's CircleBitmapDisplayer.
 */
package com.obnetro.woqu.config;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obnetro.woqu.R;
import com.obnetro.woqu.util.CircleBitmapDisplayer;

public class Options {

	/**
	 * For list items: caches in memory and on disk, and stretches images to fill the view exactly.
	 * RGB_565 uses 2 bytes per pixel and has no alpha. Resetting the view before loading keeps a
	 * recycled row from showing its old image. Images fade in over 1500 ms.
	 */
	public static DisplayImageOptions getListOptions() {
		DisplayImageOptions	options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_adpter_loading1)
				.showImageOnFail(R.drawable.image_adpter_loading1)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(1500))
				.build();
		return options;
	}
	
	/**
	 * Keeps decoded bitmaps out of the memory cache and relies on the disk cache. It sets no scale
	 * type and no displayer, so the library defaults apply.
	 */
	public static DisplayImageOptions getLofterOptions() {
		DisplayImageOptions	options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_adpter_loading1)
				.showImageOnFail(R.drawable.image_adpter_loading1)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}

    /**
     * Disk-only caching like getLofterOptions, with a rounded-corner radius of 10 pixels.
     */
    public static DisplayImageOptions getCirclePicOptions() {
		DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_adpter_loading1)
				.showImageOnFail(R.drawable.image_adpter_loading1)
                .cacheInMemory(false)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500))
				.displayer(new RoundedBitmapDisplayer(10)).build();
		return optionsRound;
	}    

	/**
	 * The builder keeps only the last displayer, so images show with rounded corners and without
	 * the fade set before it.
	 */
	public static DisplayImageOptions getRoundPicOptions() {
		DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_adpter_loading1)
				.showImageOnFail(R.drawable.image_adpter_loading1)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(500))
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		return optionsRound;
	}

    /**
     * Same settings as getRoundPicOptions. The builder keeps only the last displayer, so the
     * rounded one is used and the 2000 ms fade before it has no effect.
     */
    public static DisplayImageOptions getRoundAvatarOptions() {
		DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_adpter_loading1)
				.showImageOnFail(R.drawable.image_adpter_loading1)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(2000))
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		return optionsRound;
	}
	
	/**
	 * showImageForEmptyUri also shows the placeholder when the URI is null or empty. ARGB_4444
	 * keeps an alpha channel at 2 bytes per pixel.
	 */
	public static DisplayImageOptions getCicrleAvatarOptions() {
		DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_adpter_loading1)
				.showImageForEmptyUri(R.drawable.image_adpter_loading1)
				.showImageOnFail(R.drawable.image_adpter_loading1)
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.
				displayer(new CircleBitmapDisplayer())
				.build();
		return optionsRound;
	}

    /**
     * The same as getCicrleAvatarOptions, but it caches neither in memory nor on disk, so every
     * display loads from the URI again.
     */
    public static DisplayImageOptions getNoMemCicrleAvatarOptions() {
		DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_adpter_loading1)
				.showImageForEmptyUri(R.drawable.image_adpter_loading1)
				.showImageOnFail(R.drawable.image_adpter_loading1)
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.cacheInMemory(false)
				.cacheOnDisc(false)
				.
				displayer(new CircleBitmapDisplayer())
				.build();
		return optionsRound;
	}
}
