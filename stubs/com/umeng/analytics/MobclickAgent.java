package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics agent: a service that is not rebuilt here. Every call is
 * accepted and nothing is recorded or sent.
 */
public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEventBegin(Context context, String eventId, String label) {
	}

	public static void onEventEnd(Context context, String eventId, String label) {
	}

	public static void onKVEventBegin(Context context, String eventId, Map<String, String> map, String flag) {
	}

	public static void onKVEventEnd(Context context, String eventId, String flag) {
	}

	public static void onProfileSignIn(String id) {
	}

	public static void onProfileSignOff() {
	}
}
