package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's start: the map stand-in needs no key or engine.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
