/*
 * Lets the user place one circular fence on a map and saves it to the server. On start it asks the
 * server for the existing fence, follows the phone's location and listens to the compass. A map
 * tap, a server reply or the first location fix sets the centre, while the seek bar and the plus
 * and minus buttons set the radius from 200 to 20000 m. Every change is drawn by feeding centre
 * and radius into the map's own location marker, and the centre is turned into an address by
 * reverse geocoding. Saving sends an add when no fence id is known yet, otherwise a modify.
 */
package com.torverel.mxopen.client.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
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
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.devsmart.android.MyOrientationListener;
import com.jf.component.ZoomControlsView;
import com.norneren.client.MyRequest;
import com.norneren.client.VolleyInterface;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子围栏实现
 */
public class EFencesActivity extends LemiActivity implements View.OnClickListener,
		BaiduMap.OnMapClickListener {
	/**
	 * Also used as the request tag for both server calls and as the analytics page name.
	 */
	private String TAG = "EFencesActivity";
	private TextView mSave;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private BDLocation mBdLocation;
	LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared by the first location fix, so only that fix may move the fence centre.
	 */
	private boolean isFirstLoc = true;// 是否首次定位
	private boolean mIsClik = false;

	/**
	 * Radius bounds in metres. The seek bar runs from 0 to maxFence - minFence (19800), and a
	 * progress p means a radius of minFence + p, e.g. p = 50 gives 250 m.
	 */
	private int minFence = 200;
	private int maxFence = 20000;
	/**
	 * Step of one plus or minus tap, in seek bar units and so in metres.
	 */
	private int addOrSubValue = 10;
	private float currentFence = minFence;
	private float currentDirection = 0;
	/**
	 * Fence centre. The location listener reads 0/0 as not yet set, so the first fix only claims
	 * the centre if neither the server nor a tap has set it.
	 */
	private double currentLat = 0;
	private double currentLon = 0;
	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	private EditText fenceEditText;
	private TextView fenceText;
	private SeekBar fenceSeekBar = null;
	private BaiduMap.OnMyLocationClickListener listener;

	private MyOrientationListener orientationListener = null;

	/**
	 * Name sent with the fence. It is replaced by the server's optionName and then by every
	 * reverse geocoding result.
	 */
	private String optionName = "fence";
	private TextView fenceAddress;
	private TextView fenceSub; // 减号
	private TextView fenceAdd; // 加号
	/**
	 * Stays empty until a server reply carries an id; save() uses it to choose between adding and
	 * modifying.
	 */
	private String fenceId = "";// 围栏id

	private String areaState = "0"; // 状态
	/**
	 * Keys shared by the parsing in showData(String) and by doAdd and doModify, so replies and
	 * requests use the same field names.
	 */
	private String FENCE_ID = "id";
	private String FENCE_LON = "x";
	private String FENCE_LAT = "y";
	private String FENCE_R = "r";
	private String FENCE_AREASTATE = "areastate";
	private String FENCE_OPTIONNAME = "optionName";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fence);

		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);

		mSave = (TextView) this.findViewById(R.id.tv_save);
		fenceSeekBar = (SeekBar) this.findViewById(R.id.fence_seekBar);
		fenceEditText = (EditText) this.findViewById(R.id.et_fence_radius);
		fenceText = (TextView) this.findViewById(R.id.fence_text);
		fenceAddress = (TextView) findViewById(R.id.fence_address);
		fenceSub = (TextView) this.findViewById(R.id.tv_fence_sub);
		fenceAdd = (TextView) this.findViewById(R.id.tv_fence_add);

		fenceSeekBar.setMax(maxFence - minFence);
		setProgress();
		fenceSeekBar
				.setOnSeekBarChangeListener(new FenceSeekBarChangeListenerImp());
		mSave.setOnClickListener(this);
		fenceSub.setOnClickListener(this);
		fenceAdd.setOnClickListener(this);
		
		// getFenceData only starts the request. Its reply uses mBaiduMap and mSearch, which
		// initMap sets further down, so this order relies on the reply arriving after onCreate
		// returns. initLocationListener must also run before initMap, which hands the listener it
		// builds to the map.
		this.setBackEvent();

		// 请求服务器获取围栏的信息
		getFenceData();
		// 初始化位置监听器
		initLocationListener();
		// 初始化地图
		initMap();
		// 初始化方向传感
		initOritationListener();
	}

	/**
	 * 初始化方向传感事件
	 */
	private void initOritationListener() {
		// Only stores the heading. The heading is used the next time the marker is rebuilt by a
		// fix, a tap or a radius change, and the listener runs between onStart and onStop.
		orientationListener = new MyOrientationListener(
				getApplicationContext());
		orientationListener
				.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
					@Override
					public void onOrientationChanged(float x) {
						currentDirection = x;
					}
				});
	}

	/**
	 * 初始化定位事件
	 */
	private void initLocationListener() {
		listener = new BaiduMap.OnMyLocationClickListener() {

			@Override
			public boolean onMyLocationClick() {
				return true;
			}
		};
	}

	/**
	 * 设置围栏
	 * 
	 * @param radius
	 */
	public void setFence(float radius) {
		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(radius)
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(currentDirection).latitude(currentLat)
				.longitude(currentLon).build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);
	}

	/**
	 * 初始化进度条设置
	 */
	private void setProgress() {
		
		// The cast truncates. When the progress changes, the seek bar listener rewrites
		// currentFence as 200 + progress, so a radius of 250.7 becomes 250.
		fenceSeekBar.setProgress((int) (currentFence - minFence));
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		mLocClient = new LocationClient(this);

		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(30000); // 定位间隔30秒

		mLocClient.setLocOption(option);
		// Each fix, every 30 s, reaches MyLocationListenner, which redraws the fence and recentres
		// the map on the phone.
		mLocClient.start();
	}
	
	/**
	 * 初始化地图
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mv_mapview);
		// 隐藏缩放按钮
		mMapView.showZoomControls(false);
		((ZoomControlsView) findViewById(R.id.zoom_controls)).setMapView(mMapView);

		mBaiduMap = this.mMapView.getMap();
		mBaiduMap
				.setMapStatus(MapStatusUpdateFactory // 类似AndroidMapView的缩放等级
						.zoomTo(17));
		// The fence is drawn through this location layer, so it must be on for anything to show.
		mBaiduMap.setMyLocationEnabled(true); // 定位 icon

		// 我的地图位置点击事件
		mBaiduMap.setOnMyLocationClickListener(listener);
		// map点击时间
		mBaiduMap.setOnMapClickListener(this);
		// 开启定位
		initLocation();
		// 地图位置查询
		mSearch = GeoCoder.newInstance();
		// Reverse geocoding answers arrive here. Each one overwrites optionName, so the saved name
		// follows the last centre looked up, whether it came from a tap or a server reply.
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {

				Log.d(TAG, "--" + result.toString());
			}

			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				Log.d(TAG, "--" + result.toString());
				optionName = result.getAddress();
				fenceAddress.setText(result.getAddress());
			}
		});
	}

	/**
	 * 初始化图标点击事件
	 */
	private void initMarkerClickEvent() {
		// 对Marker的点击
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				return false;
			}
		});
	}

	/**
	 * 所有的点击的时间
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			// 统计
			MobclickAgent.onEvent(this, UmengEventKey.more_fence_save);
			MobclickAgent.onEvent(this, UmengEventKey.more_fence_save,
					"button");
			save();
			break;
		case R.id.tv_fence_sub:
			sub();
			break;
		case R.id.tv_fence_add:
			add();
			break;
		default:
			break;
		}
	}

	/**
	 * 加法
	 */
	private void add() {
		// Example: progress 19795 + 10 is not below 19800, so the bar is pinned at 19800, a 20000
		// m radius.
		int fence = fenceSeekBar.getProgress();
		if ((fence + addOrSubValue) < (maxFence - minFence)) {
			fenceSeekBar.setProgress(addOrSubValue + fence);
		} else {			
			fenceSeekBar.setProgress(maxFence - minFence);
		}
		// Read back from the bar rather than computed, so the clamped value is the one drawn and
		// shown.
		currentFence = fenceSeekBar.getProgress() + minFence;
		setFence(currentFence);
		fenceText.setText((int) currentFence + "" + getString(R.string.fence_m));
	}

	/**
	 * 减法
	 */
	private void sub() {
		int fence = fenceSeekBar.getProgress();
		// Example: progress 5 - 10 is not above 0, so the bar goes to 0 and the radius to 200 m.
		if ((fence - addOrSubValue) > 0) {
			fenceSeekBar.setProgress(fence - addOrSubValue);
		} else {
			fenceSeekBar.setProgress(0);
		}
		currentFence = fenceSeekBar.getProgress() + minFence;
		setFence(currentFence);
		fenceText.setText((int) currentFence + "" + getString(R.string.fence_m));
	}

	/**
	 * 保存设置
	 */
	private void save() {

		JSONObject request;
		// No id means no fence was loaded, so an add is sent; otherwise a modify carrying the id.
		if (fenceId.isEmpty()) {
			request = doAdd().getJsonObject();
		} else {
			request = doModify().getJsonObject();
		}
		LogUtil.d(TAG, request.toString());

		MyRequest.requestPost("http://server.example/jsonclient", request, TAG,
				new VolleyInterface() {
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showData(response);
						// After an add the new id is still unknown here, so the fence is queried
						// again. showData(String) then fills fenceId, making the next save a
						// modify.
						if (fenceId.isEmpty()) { // 添加之后再重新查询
							getFenceData();
						}
					}

					public void onMyError(VolleyError error) {
						LogUtil.d(TAG, error);
						showDialogOne(EFencesActivity.this, getString(R.string.prompt_message),
								getString(R.string.save_failed_m));
					}
				});
	}

	/**
	 * 显示保存结果
	 * 
	 * @param jo
	 */
	public void showData(JSONObject jo) {
		try {
			// Only a code of "0" counts as success. A reply without a code throws and is only
			// logged, with no dialog.
			if ("0".equals(jo.getString("code"))) {
				showDialogOne(this, getString(R.string.prompt_message),
					getString(R.string.save_successfully));
			} else {
				showDialogOne(this, getString(R.string.prompt_message),
						getString(R.string.save_failed_m));
			}

		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}

	}

	/**
	 * 设置半径输入框内容
	 */
	private void setFenceEditText(String fence) {
		if (!fence.isEmpty()) {
			fenceEditText.setText(fence);
			fenceEditText.setSelection(fence.length());
		}
	}

	/**
	 * 初始化地图点击事件
	 */
	private void initMapClickEvent() {
		mBaiduMap.setOnMapClickListener(this);
	}

	/**
	 * 点击的那个点对应的经纬度
	 */
	@Override
	public void onMapClick(LatLng point) {
		// A tap moves the centre at once. The address and optionName follow later, when the
		// reverse geocoding answer arrives.
		currentLat = point.latitude;
		currentLon = point.longitude;

		ReverseGeoCodeOption g = new ReverseGeoCodeOption().location(point);
		getPosition(g);
		// 更新到地图
		setFence();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	@Override
	protected void onStart() {
		// Pairs with onStop: the location layer and the compass run only while the screen is
		// visible.
		mBaiduMap.setMyLocationEnabled(true);
		orientationListener.start();
		super.onStart();
	}

	/**
	 * 获取位置信息
	 */
	private void getFenceData() {
		// This call sends action "1", doAdd sends "2" and doModify sends "3", all under the same
		// cmd; the reply goes to showData(String). Errors are only logged, leaving the defaults:
		// no id, a 200 m radius and a centre from the first fix.
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());

		MyRequest.requestPost("http://server.example/jsonclient", request, TAG,
				new VolleyInterface() {
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showData(response.toString());
					}

					public void onMyError(VolleyError error) {
						LogUtil.d(TAG, error);
					}
				});
	}

	@Override
	protected void onStop() {
		mBaiduMap.setMyLocationEnabled(false);
		orientationListener.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// the phone's location and the address search end with the screen
		mLocClient.stop();
		mSearch.destroy();
		super.onDestroy();
	}

	/**
	 * 显示围栏所需的数据
	 * 
	 * @param response
	 */
	@Override
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			// Any code other than "0" leaves the fields untouched. A parse error is logged and
			// stops the loop, keeping whatever was set before it.
			if ("0".equals(jo.getString("code"))) {
				JSONArray ja = jo.getJSONArray("body");
				// Every entry overwrites the same fields, so with several entries the last one
				// wins, and each entry starts its own address lookup.
				for (int i = 0; i < ja.length(); i++) { // 每一条都是一个点
					JSONObject json = ja.getJSONObject(i);
					// Each key is optional: a missing or null value keeps the value already held.
					// x, y and r arrive as strings and are parsed.
					if (!json.isNull(FENCE_ID)) {
						fenceId = json.getString(FENCE_ID);
					}
					if (!json.isNull(FENCE_LON)) {
						currentLon = Double
								.parseDouble(json.getString(FENCE_LON));
					}
					if (!json.isNull(FENCE_LAT)) {
						currentLat = Double
								.parseDouble(json.getString(FENCE_LAT));
					}
					if (!json.isNull(FENCE_R)) {
						currentFence = Float
								.parseFloat(json.getString(FENCE_R));
						fenceText.setText((int) currentFence + ""
								+ getString(R.string.fence_m));
						setProgress();
					}
					if (!json.isNull(FENCE_AREASTATE)) {
						areaState = json.getString(FENCE_AREASTATE);
					}
					if (!json.isNull(FENCE_OPTIONNAME)) {
						optionName = json.getString(FENCE_OPTIONNAME);
					}

					// 获取地址
					ReverseGeoCodeOption codeOption = new ReverseGeoCodeOption()
							.location(new LatLng(currentLat, currentLon));
					getPosition(codeOption);
					// 显示围栏
					setFence();
				}
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
		super.showData(response);
	}

	/**
	 * 设置围栏的显示
	 */
	private void setFence() {
		// Rebuilds both the marker data and its configuration from the current centre, radius and
		// heading. Taps and server replies use it, while radius changes use setFence(float), which
		// only updates the data.
		mBaiduMap.setMyLocationEnabled(true);
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(currentFence).direction(currentDirection)
				.latitude(currentLat).longitude(currentLon).build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.sc_locate);
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, bitmap);
		mBaiduMap.setMyLocationConfigeration(config);
	}

	public JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "73");
		req.put("action", "1");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		return req;
	}

	private JsonRequest doAdd() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "73");
		req.put("action", "2");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		// Coordinates go as decimal strings and the radius as whole metres, e.g. 250.0 becomes
		// "250".
		req.put(FENCE_LON, currentLon + "");
		req.put(FENCE_LAT, currentLat + "");
		req.put(FENCE_OPTIONNAME, optionName);
		req.put(FENCE_R, (int) currentFence + "");
		return req;
	}

	private JsonRequest doModify() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "73");
		req.put("action", "3");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		req.put(FENCE_LON, currentLon + "");
		req.put(FENCE_LAT, currentLat + "");
		req.put(FENCE_OPTIONNAME, optionName);
		req.put(FENCE_R, (int) currentFence + "");
		// Apart from the action, this id is the only difference from doAdd; it tells the server
		// which fence to change.
		req.put(FENCE_ID, fenceId);
		return req;
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored; otherwise every fix, not just the first, rebuilds the marker.
			if (location != null && mMapView != null) {
				LogUtil.d(TAG, "mylocation");
				// only the first fix places the fence, and only while none is tapped or loaded
				if (isFirstLoc && currentLat == 0 && currentLon == 0) {
					currentLat = location.getLatitude();
					currentLon = location.getLongitude();
				}
				isFirstLoc = false;
				// Every fix redraws the fence at the stored centre, not at the fix, so a tapped or
				// loaded centre stays put.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(currentFence).direction(currentDirection)
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.latitude(currentLat)
						.longitude(currentLon).build();
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.sc_locate);
				MyLocationConfiguration config = new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, true,
						bitmap);
				mBaiduMap.setMyLocationConfigeration(config);
				mBaiduMap.setMyLocationData(locData);
				// Unlike the fence, the camera follows the phone on every fix.
				LatLng point = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				mBaiduMap.animateMapStatus(u);
				mBdLocation = location;
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 通过回调获取地址
	 * 
	 * @param g
	 */
	public void getPosition(ReverseGeoCodeOption g) {
		fenceAddress.setText(getString(R.string.fence_address_searching));
		// The search runs asynchronously: the placeholder text stays until
		// onGetReverseGeoCodeResult replaces it.
		mSearch.reverseGeoCode(g);
	}

	/**
	 * seekBar数据改变监听类
	 */
	private class FenceSeekBarChangeListenerImp implements
			SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Runs for user drags and for setProgress calls alike, so currentFence always tracks
			// the bar; the map is redrawn only when a drag ends.
			currentFence = minFence + progress;
			Log.d("currentFence", currentFence + "");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			currentFence = minFence + seekBar.getProgress();
			fenceText.setText((int) currentFence + "" + getString(R.string.fence_m));
			setFence(currentFence);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing is reported here and in onPause because automatic activity timing was
		// switched off in onCreate.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// 友盟用户统计
		MobclickAgent.onProfileSignIn(getApp().getCid());
		// onEvent(Context context, String eventId) 常用统计
		MobclickAgent.onEvent(this,UmengEventKey.more_fence);
		//时长统计
		MobclickAgent.onEventBegin(this, UmengEventKey.more_fence, "one");
		//自定义统计事件
		Map<String,String> map = new HashMap<String,String>();
		map.put("type","popular");
		map.put("artist","user01");

		// These begin calls are matched by end calls in onPause with the same keys "one" and
		// "flag0", so both sides must change together.
		MobclickAgent.onKVEventBegin(this, UmengEventKey.more_fence, map, "flag0");
	}



	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		// 友盟用户账号注销
		MobclickAgent.onProfileSignOff();
		MobclickAgent.onEventEnd(this,UmengEventKey.more_fence,"one");
		MobclickAgent.onKVEventEnd(this,UmengEventKey.more_fence,"flag0");
	}
}
