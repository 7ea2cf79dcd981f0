package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's my-location settings: the mode and the marker image.
 */
public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	public final LocationMode locationMode;
	final BitmapDescriptor customMarker;

	/**
	 * enableDirection is dropped, where Baidu's map draws a heading.
	 */
	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.customMarker = customMarker;
	}
}
