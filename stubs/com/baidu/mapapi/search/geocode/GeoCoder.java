package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu geocoder: it hands each question on to the platform's
 * android.location.Geocoder off the main thread, and answers the listener on the main thread.
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		final Geocoder geocoder = new Geocoder(SDKInitializer.getContext(), Locale.CHINA);
		new Thread() {
			@Override
			public void run() {
				String address = "";
				LatLng p = option.location;
				try {
					List<Address> found = geocoder.getFromLocation(p.latitude, p.longitude, 1);
					if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
						address = found.get(0).getAddressLine(0);
					}
				} catch (Exception e) {
					// no geocoder service or no answer: the address stays unknown
				}
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult(p, address);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}.start();
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
