/*
 * Both methods open the same private preferences file by name on each call, so values saved by one
 * are read by the other.
 */
package com.norneren.client.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key/value store of the app's settings and cached answers.
 */
public class DBparam {
	private static final String NAME = "lemi_param";

	public static String getParam(Context context, String key, String defaultValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void saveParam(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread; its success flag is ignored.
		editor.commit();
	}
}
