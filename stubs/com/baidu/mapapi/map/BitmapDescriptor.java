package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's marker image: the drawable resource it shows.
 */
public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/**
	 * Does nothing here, where Baidu's frees the bitmap.
	 */
	public void recycle() {
	}
}
