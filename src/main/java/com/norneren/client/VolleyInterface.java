/*
 * Turns Volley's separate success and error callbacks into one object. A subclass implements
 * `onMySuccess` and `onMyError`. Each call to `onSuccessListener` or `onErrorListener` builds a
 * new listener that forwards to them and stores it in the matching public field. `requestPost`
 * fetches both listeners when it builds a request.
 */
package com.norneren.client;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class VolleyInterface  {

	public Listener<JSONObject> mSuccessListener;
	public ErrorListener mErrorListener;

	public VolleyInterface() {
	}

	public Listener<JSONObject> onSuccessListener() {
		mSuccessListener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				onMySuccess(response);
			}
		};
		return mSuccessListener;
	}

	public ErrorListener onErrorListener() {
		mErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onMyError(error);
			}
		};
		return mErrorListener;
	}

	public abstract void onMySuccess(JSONObject result);

	public abstract void onMyError(VolleyError error);

}
