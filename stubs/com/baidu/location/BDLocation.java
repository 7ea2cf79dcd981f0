package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's fix: a latitude and longitude from the platform's fix.
 */
public class BDLocation {
	private double latitude;
	private double longitude;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
