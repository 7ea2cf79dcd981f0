/*
 * Shows a map at zoom 16. A tap, or the "x" and "y" extras when both are given, goes through pick.
 * pick moves the single marker, centres the map and starts a reverse geocode, whose answer fills
 * mAddress and the address line. mPoint and mAddress are the state OK reads, and OK refuses to
 * return until mPoint is set. x is longitude and y is latitude, as strings, on both input and
 * output.
 */
package com.torverel.mxopen.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;

/**
 * Picks a place on the map: a tap marks the point and looks its address up; OK returns result
 * RESULT_OK with "location" (the address), "x" (longitude) and "y" (latitude).
 */
public class SOSOLocationActivity extends LemiActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch;
	/**
	 * pick removes the previous marker before adding the new one, so at most one is on the map.
	 */
	private Marker mMarker;
	/**
	 * Null until the first pick; OK checks it.
	 */
	private LatLng mPoint;
	/**
	 * Set to "" on each pick and filled when the geocode answers, so OK pressed before the answer
	 * returns an empty address.
	 */
	private String mAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sosolocation);
		setBackEvent();
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				mAddress = result.getAddress();
				setItemText(R.id.tv_address, mAddress);
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng point) {
				pick(point);
			}

			// Returning false leaves POI taps unhandled here; only plain map taps call pick.
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		String x = getIntent().getStringExtra("x");
		String y = getIntent().getStringExtra("y");
		if (x != null && y != null) {
			// LatLng takes latitude first, so y goes before x. For example, x "116.4" and y "39.9"
			// give latitude 39.9 and longitude 116.4. parseDouble throws on a non-numeric extra.
			pick(new LatLng(Double.parseDouble(y), Double.parseDouble(x)));
		}
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPoint == null) {
					Util.toast(R.string.please_click_map_to_share_location);
					return;
				}
				Intent data = new Intent();
				data.putExtra("location", mAddress);
				// The values go back in the same x/y form they were read in, so a caller can pass
				// them in again unchanged.
				data.putExtra("x", String.valueOf(mPoint.longitude));
				data.putExtra("y", String.valueOf(mPoint.latitude));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void pick(LatLng point) {
		mPoint = point;
		mAddress = "";
		if (mMarker != null) {
			mMarker.remove();
		}
		mMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_locate_mapmark_current)));
		// Centres on the point and keeps the current zoom.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		setItemText(R.id.tv_address, getString(R.string.fence_address_searching));
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
	}

	@Override
	protected void onDestroy() {
		// Releases the GeoCoder made in onCreate before the activity is torn down.
		mSearch.destroy();
		super.onDestroy();
	}
}
