package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's fix: a latitude and longitude from the platform's fix.
 */
public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
