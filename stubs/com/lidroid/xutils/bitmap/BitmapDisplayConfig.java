package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/**
 * Replacement for xUtils' display options: what BitmapUtils shows when a load fails.
 */
public class BitmapDisplayConfig {
	private Drawable loadFailedDrawable;

	/** Universal Image Loader, which BitmapUtils hands on to, shows pictures at their own size. */
	public void setShowOriginal(boolean showOriginal) {
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}
}
