package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/**
 * Replacement for xUtils' display options: what BitmapUtils shows when a load fails.
 */
public class BitmapDisplayConfig {
	private boolean showOriginal;
	private Drawable loadFailedDrawable;

	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}
}
