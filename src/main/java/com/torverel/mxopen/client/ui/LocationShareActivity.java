/*
 * Shows a Baidu map centred on the device's position and lets the user pick a point to share. The
 * first location fix centres the map and preselects that point unless the user has already tapped
 * the map; each tap moves the single marker and the selection there. The OK button hands the
 * chosen point back with result code 5 as the string extras long and lat, or shows a toast when
 * nothing is chosen. The location client starts in onCreate and is stopped in onPause and
 * restarted in onResume.
 */
package com.torverel.mxopen.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;

/**
 * 位置分享页面
 */
public class LocationShareActivity extends LemiActivity {

	MapView mMapView;
	BaiduMap mBaiduMap;

	// UI相关
	Button requestLocButton;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	BitmapDescriptor mCurrentMarker;
	/**
	 * Current mode of the location layer; the button click cycles through its values.
	 */
	private MyLocationConfiguration.LocationMode mCurrentMode;

	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Cleared by the first fix or the first tap, whichever comes first, so later fixes never move
	 * the map or replace the selection.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * Point returned by OK; null until a fix or a tap sets it.
	 */
	private LatLng currentPt;
	private Marker mMarkerA;
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_locate_mapmark_current);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationshare);
		// 初始化
		requestLocButton = (Button) findViewById(R.id.button1);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		requestLocButton.setText(R.string.general);

		setBackEvent();

		setOkEvent();

		// Each click advances NORMAL to FOLLOWING to COMPASS and back to NORMAL, labels the button
		// with the mode just entered and applies a configuration with direction display enabled.
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (mCurrentMode) {
				case NORMAL:
					requestLocButton.setText(R.string.follow);
					mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfiguration(
									mCurrentMode, true, mCurrentMarker));
					break;
				case FOLLOWING:
					requestLocButton.setText(R.string.compass);
					mCurrentMode = MyLocationConfiguration.LocationMode.COMPASS;
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfiguration(
									mCurrentMode, true, mCurrentMarker));
					break;
				case COMPASS:
					requestLocButton.setText(R.string.general);
					mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfiguration(
									mCurrentMode, true, mCurrentMarker));
					break;
				}
			}

		};
		requestLocButton.setOnClickListener(btnClickListener);


		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		// 缩放到14级
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms; bd09ll asks for Baidu latitude/longitude coordinates,
		// which are the values OK returns.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener(){

			@Override
			public void onMapClick(LatLng point) {
				currentPt = point;
				// a tapped point is kept: the first fix of the phone no longer takes its place
				isFirstLoc = false;
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(currentPt);
				mBaiduMap.setMapStatus(u);
				showMaker(point);
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}});

	}

	/**
	 * Removes the previous marker first, so at most one pin is ever on the map.
	 */
	private void showMaker(LatLng point) {
		if(mMarkerA != null){
			mMarkerA.remove();
		}
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions ooA = new MarkerOptions().position(point).icon(bdA)
				.zIndex(9);
		mMarkerA = (Marker) mBaiduMap.addOverlay(ooA); 
		
	}

	private void setOkEvent() {
		Button btn = (Button) findViewById(R.id.btn_ok);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(currentPt!=null){
					Intent intent = new Intent();
                	intent.putExtra("long",String.valueOf(currentPt.longitude));
                	intent.putExtra("lat",String.valueOf(currentPt.latitude));
                	// The caller must read result code 5 and the string extras long and lat;
                	// onBackPressed then closes the page.
                	setResult(5,intent);
                	onBackPressed();
				}else{
					Util.toast(R.string.please_click_map_to_share_location);
				}
				
			}});
		
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive while no map view is set are dropped.
			if (location == null || mMapView == null)
				return;

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				currentPt = ll;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		// Location updates stop here, and onResume starts them again.
		mLocClient.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		mLocClient.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// 退出时销毁地图

		mMapView.onDestroy();
		// The marker bitmap is recycled after super.onDestroy, so showMaker must not run after
		// this point.
		super.onDestroy();
		// 回收 bitmap 资源
		bdA.recycle();
	}
}
