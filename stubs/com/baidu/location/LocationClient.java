package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client, a device service: it hands on the fixes of the
 * platform's LocationManager (GPS when the option opens it, else the network) at the option's
 * scan span.
 */
public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(new BDLocation(location));
			}
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		String provider = option.isOpenGps() ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				platformListener.onLocationChanged(last);
			}
			// A scan span of 0 asks the platform for a steady stream of fixes here, while the
			// Baidu client takes a span under 1000 ms as one fix only.
			manager.requestLocationUpdates(provider, option.getScanSpan(), 0, platformListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			// no location permission: no fixes, as on a phone that refused it
		}
	}

	public void stop() {
		manager.removeUpdates(platformListener);
	}
}
