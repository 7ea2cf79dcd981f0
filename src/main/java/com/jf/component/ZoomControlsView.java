/*
 * Adds two zoom buttons to a Baidu map. Releasing zoom_out raises the zoom level by one, and
 * releasing zoom_in lowers it by one; each button's background switches to a pressed image on
 * touch-down and back on release. `setMapView` must run before any touch, because it supplies the
 * `BaiduMap` that the touch listener and `controlZoomShow` read. It also stores the map's zoom
 * limits and registers a status listener, so the buttons' enabled state follows level changes from
 * any source, gestures included.
 */
package com.jf.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.torverel.mxopen.client.R;

/**
 * 自定义的地图缩放显示控件，当百度地图API 没有类时
 * @ClassName: ZoomControlsView
 *
 */
public class ZoomControlsView extends LinearLayout implements OnClickListener{
	
	private Button outBtn ,inBtn;
	
	/**
	 * Holds the last status read. It is refreshed right before each zoom step, so the step starts
	 * from the level at that moment.
	 */
	private MapStatus mapStatus;
	
	private BaiduMap baiduMap;
	
	//****============监听器============****//
	
	private OnTouchListener myTouchListener = new OnTouchListener() {
		
		// Only ACTION_UP changes the level, so one tap moves one step; ACTION_DOWN just swaps the
		// background. Returning false leaves the event unconsumed, so the button's own touch
		// handling still runs.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.zoom_out:
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					outBtn.setBackgroundResource(R.drawable.selector_zoom_out_press);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					mapStatus = baiduMap.getMapStatus();
					outBtn.setBackgroundResource(R.drawable.selector_zoom_out_default);
					// `zoomTo` takes an absolute level, so at 15.0 this asks for 16.0.
					baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom+1));
					controlZoomShow();
					mapStatus = baiduMap.getMapStatus();
				}
				break;
			case R.id.zoom_in:
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					inBtn.setBackgroundResource(R.drawable.selector_zoom_in_press);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					mapStatus = baiduMap.getMapStatus();
					inBtn.setBackgroundResource(R.drawable.selector_zoom_in_default);
					baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom - 1));
					controlZoomShow();
					mapStatus = baiduMap.getMapStatus();
				}
				break;
			default:
				break;
			}
			return false;
		}
	};
	//*****未到最高级缩放
	BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
			
		}
		
		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			
		}
		
		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			// Runs on each status change, so a button is disabled or re-enabled as soon as the
			// level reaches or leaves a limit.
			controlZoomShow();
		}
	};
	
	/**
	 * Set in `setMapView`; before that call both are 0.
	 */
	private float maxZoomLevel;
	private float minZoomLevel;
	
	public ZoomControlsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ZoomControlsView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		// The layout is inflated without a parent, so its root's own layout attributes are dropped
		// and `addView` gives it default parameters.
		LinearLayout inoutView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.zoom_controls_in_out, null);
		outBtn = (Button) inoutView.findViewById(R.id.zoom_out);
		inBtn = (Button) inoutView.findViewById(R.id.zoom_in);
		inBtn.setOnTouchListener(myTouchListener);
		outBtn.setOnTouchListener(myTouchListener);
		addView(inoutView);
	}
	
	@Override
	public void onClick(View v) {
		// Same steps as the touch listener's ACTION_UP branch, but without the background changes.
		mapStatus = baiduMap.getMapStatus();
		switch (v.getId()) {
		case R.id.zoom_out:
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom + 1));
			controlZoomShow();
			break;
		case R.id.zoom_in:
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom - 1));
			controlZoomShow();
			break;
		default:
			break;
		}
		mapStatus = baiduMap.getMapStatus();
	}

	/**
	 * 与controlView关联起来
	 * @param baiduMapView
	 */
	public void setMapView(MapView baiduMapView){
		baiduMap = baiduMapView.getMap();
		baiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
		// The limits are read before `controlZoomShow`, because it compares the current level
		// against them.
		maxZoomLevel = baiduMap.getMaxZoomLevel();
		minZoomLevel = baiduMap.getMinZoomLevel();
		controlZoomShow();
	}
	
	
	/**
	 * outBtn, which raises the level, is disabled at or above the maximum level and inBtn, which
	 * lowers it, at or below the minimum. At a level between the limits, both are enabled.
	 */
	private void controlZoomShow(){
		float currentLevel = baiduMap.getMapStatus().zoom;
		if(currentLevel >= maxZoomLevel){
			outBtn.setEnabled(false);
		}else {
			outBtn.setEnabled(true);
		}
		if(currentLevel <= minZoomLevel){
			inBtn.setEnabled(false);
		}else {
			inBtn.setEnabled(true);
		}
	}
}
