/*
 * Wraps android.util.Log behind one compile-time switch and builds a JSON description of the
 * device. Every logging overload, and isDebug, reads DEBUG, so while it is false nothing is logged
 * wherever these helpers are used. getDeviceInfo queries the telephony and Wi-Fi system services
 * and returns a JSON string with mac and device_id, or null if any step throws.
 */
package com.norneren.client.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class LogUtil {
	/**
	 * Constant false, so every guarded Log call is skipped, and exceptions handed to d are dropped
	 * without a trace.
	 */
	private static final boolean DEBUG = false;

	public static void v(String TAG, String message) {
		if (DEBUG) {
			Log.v(TAG, message);
		}
	}

	public static void d(String TAG, String message) {
		if (DEBUG) {
			Log.d(TAG, message);
		}
	}
	public static void d(String TAG, Throwable message) {
		if (DEBUG) {
			Log.d(TAG,"Throwable",message);
		}
	}

	public static void d(String TAG, Exception message) {
		if (DEBUG) {
			Log.d(TAG,"Exception",message);
		}
	}
	public static void d(String TAG, String name, Exception message) {
		if (DEBUG) {
			Log.d(TAG,name,message);
		}
	}

	public static boolean isDebug() {
		return DEBUG;
	}
	
	 public static String getDeviceInfo(Context context) {
			try{
		            JSONObject json = new JSONObject();
		            TelephonyManager tm = (TelephonyManager) context
		                    .getSystemService(Context.TELEPHONY_SERVICE);
		            String device_id = tm.getDeviceId();
		            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		            String mac = wifi.getConnectionInfo().getMacAddress();
		            json.put("mac", mac);
		            // The identifier falls back in order: telephony device id, then MAC address,
		            // then ANDROID_ID, each used only when the one before is null or empty.
		            if( TextUtils.isEmpty(device_id) ){
		                device_id = mac;
		            }
		            if( TextUtils.isEmpty(device_id) ){
		                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		            }
		            json.put("device_id", device_id);
	            	return json.toString();
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
	            return null;
		}
}
