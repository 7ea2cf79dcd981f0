/*
 * Sends the text only when it is not blank and checkNetState returns true. It posts a feedback
 * command through the app's request queue and shows progress until the reply. A code of "0" toasts
 * success, sets result 1 and finishes. Any other code, or a network error, hides the progress and
 * toasts failure, and the text stays for another try.
 */
package com.torverel.mxopen.client.ui;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;

import org.json.JSONObject;

/**
 * Sends the user's text as a new feedback thread, and returns result code 1.
 */
public class FeedbackActivity extends LemiActivity {
	private String TAG = "FeedbackActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setBackEvent();
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = getEditText(R.id.et_content);
				// Trimming first makes input of only spaces count as empty.
				if (Util.isBlank(content.trim())) {
					showToast(FeedbackActivity.this, getString(R.string.please_enter_feedback));
				} else if (checkNetState()) {
					send(content);
				}
			}
		});
	}

	private void send(String content) {
		showProgress(true);
		JSONObject request = doAdd(content).getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						// optString gives "" when code is absent, so a reply without a code counts
						// as a failure.
						if ("0".equals(response.optString("code"))) {
							showToast(FeedbackActivity.this, getString(R.string.feedback_success));
							setResult(1);
							finish();
						} else {
							showToast(FeedbackActivity.this, getString(R.string.feedback_failed));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d(TAG, error);
						showProgress(false);
						showToast(FeedbackActivity.this, getString(R.string.feedback_failed));
					}
				});
		getApp().addToRequestQueue(req);
	}

	/**
	 * Builds command 9, action 2 with tid "0". The localized feedback label goes in types, and the
	 * logged-in cid marks the sender.
	 */
	private JsonRequest doAdd(String content) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "9");
		req.put("action", "2");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("types", getString(R.string.feedback));
		req.put("content", content);
		return req;
	}
}
