/*
 * A Robolectric shadow for Geocoder that always reports a geocoder as present. It answers every
 * reverse lookup with the addresses last set by answer, whatever the coordinates. The list is
 * static, so it is shared by every Geocoder and keeps its contents from one test to the next until
 * answer replaces it.
 */
package com.torverel.mxopen.client;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The phone's geocoder service, answering with the address a test gives it. */
@Implements(Geocoder.class)
public class PhoneGeocoder {
	static final List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// A copy is returned so a caller that edits the result leaves the stored answer as it was;
		// maxResults is ignored.
		return new ArrayList<Address>(addresses);
	}

	static void answer(String line) {
		// Clearing first means each call replaces the answer with exactly one address instead of
		// adding to it.
		addresses.clear();
		Address a = new Address(java.util.Locale.CHINA);
		a.setAddressLine(0, line);
		addresses.add(a);
	}
}
