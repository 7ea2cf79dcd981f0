package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay: something drawn on the map until removed.
 */
public class Overlay {
	final BaiduMap map;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
