package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay options: what addOverlay builds.
 */
public abstract class OverlayOptions {
	abstract Overlay create(BaiduMap map);
}
