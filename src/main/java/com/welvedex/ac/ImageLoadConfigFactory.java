/*
 * Holds shared Universal Image Loader display options, chosen per view by passing one of these
 * constants to displayImage. Every set caches in memory and on disk, decodes as RGB_565 and
 * delivers results through BaseApplication.ImageLoaderHandler. They differ only in which
 * placeholder drawable, if any, shows while loading, for an empty URI and on failure.
 */
package com.welvedex.ac;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import me.valvanix.framework.BaseApplication;

public class ImageLoadConfigFactory {
	/**
	 * RGB_565 uses two bytes per pixel and has no alpha, so transparent areas of source images
	 * render opaque.
	 */
	public static final DisplayImageOptions RoundAvatar = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.register_avatar)
			.showImageForEmptyUri(R.drawable.register_avatar)
			.showImageOnFail(R.drawable.register_avatar).cacheInMemory(true).handler(BaseApplication.ImageLoaderHandler)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Same settings as RoundAvatar, apart from the placeholder drawable.
	 */
	public static final DisplayImageOptions Avatar = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.rider_default_avatar)
			.showImageForEmptyUri(R.drawable.rider_default_avatar)
			.showImageOnFail(R.drawable.rider_default_avatar).cacheInMemory(true).handler(BaseApplication.ImageLoaderHandler)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	public static final DisplayImageOptions UserCenterBike = new DisplayImageOptions.Builder()
			.cacheInMemory(true).handler(BaseApplication.ImageLoaderHandler)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	
	public static final DisplayImageOptions AlbumBike = new DisplayImageOptions.Builder()
			.cacheInMemory(true).handler(BaseApplication.ImageLoaderHandler)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	
	public static final DisplayImageOptions GroupBackground = new DisplayImageOptions.Builder()
			.cacheInMemory(true).handler(BaseApplication.ImageLoaderHandler)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnFail(R.drawable.default_group)
			.showImageOnLoading(R.drawable.default_group)
			.showImageForEmptyUri(R.drawable.default_group)
			.build();
	
	/**
	 * Used by CreateGroupLogoActivity.showLogo; unlike GroupBackground it sets no default_group
	 * placeholder, so that drawable never appears in place of the uploaded logo.
	 */
	public static final DisplayImageOptions GroupBackgroundUpload = new DisplayImageOptions.Builder()
			.cacheInMemory(true).handler(BaseApplication.ImageLoaderHandler)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();
}
