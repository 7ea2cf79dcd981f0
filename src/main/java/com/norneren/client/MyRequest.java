/*
 * Queues a JSON request on the app's shared Volley queue after cancelling any pending requests
 * that carry the same tag. Volley sends it as POST when `jsonRequest` is non-null and as GET
 * otherwise.
 */
package com.norneren.client;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torverel.mxopen.client.ui.LemiApp;

import org.json.JSONObject;

public class MyRequest {
	public static JsonObjectRequest mRequest;

	public static void requestPost(String url, JSONObject jsonRequest,
			String tag, final VolleyInterface vif) {
		LemiApp.getRequestQueue().cancelAll(tag);
		mRequest = new JsonObjectRequest(url, jsonRequest,
				vif.onSuccessListener(), vif.onErrorListener());
		mRequest.setTag(tag);
		// Each attempt times out after 20000 ms, with up to 3 retries, and the timeout doubles on
		// each retry.
		mRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				3,
				2.0F));

		LemiApp.getRequestQueue().add(mRequest);

		LemiApp.getRequestQueue().start();
	}
}
