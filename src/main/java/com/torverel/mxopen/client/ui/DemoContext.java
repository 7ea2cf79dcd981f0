/*
 * Keeps one instance that holds a context.
 */
package com.torverel.mxopen.client.ui;

import android.content.Context;

/**
 * Holds the application context for the IM part of the app.
 */
public class DemoContext {
	private static DemoContext mInstance;
	private Context mContext;

	private DemoContext(Context context) {
		mContext = context;
	}

	/**
	 * Each call replaces any earlier instance with a new one.
	 */
	public static void init(Context context) {
		mInstance = new DemoContext(context);
	}
}
