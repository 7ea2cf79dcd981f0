/*
 * One shared instance, which init installs as the default handler for all threads while keeping
 * the previous handler to pass each crash on after logging.
 */
package com.norneren.client.util;

import android.content.Context;

/**
 * Logs an uncaught exception with the device's details, then hands it on to the handler that was
 * there before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// Taken before replacing it; if there was none, the crash is only logged.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.d("crash", LogUtil.getDeviceInfo(context));
		LogUtil.d("crash", ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
