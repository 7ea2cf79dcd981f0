/*
 * Static, app-wide fields that screens read and write directly; getActivityName returns the simple
 * class name, such as "SportActivity".
 */
package com.norneren.client.util;

import android.app.Activity;

/**
 * Values shared across the screens: the newest version's notes and download address, and the
 * client flavour sent with the version check.
 */
public class LemiContext {
	public static final String HUBEI_FLAG = "h";
	public static boolean forHubei = false;
	public static String updateContent;
	public static String newVersionURL;

	public static String getActivityName(Activity activity) {
		return activity.getClass().getSimpleName();
	}
}
