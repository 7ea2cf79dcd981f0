package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Replacement for xUtils' BitmapUtils: hands each image on to Universal Image Loader, which keeps
 * its own memory and disc caches.
 */
public class BitmapUtils {

	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
	}

	public void display(ImageView view, String uri, BitmapDisplayConfig config) {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true);
		if (config.getLoadFailedDrawable() != null) {
			options.showImageOnFail(config.getLoadFailedDrawable());
		}
		ImageLoader.getInstance().displayImage(uri, view, options.build());
	}
}
