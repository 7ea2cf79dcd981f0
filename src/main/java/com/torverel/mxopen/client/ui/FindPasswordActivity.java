/*
 * Takes a new password for the number passed in the "mobile" extra and refuses anything under six
 * characters. It sends a command 8, action 3 request. A reply code of "0" finishes with result 100
 * and the password in the "password" extra. Any other code, or a network error, keeps the screen
 * open with a save-failed toast.
 */
package com.torverel.mxopen.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.R;

import org.json.JSONObject;

/**
 * Sets a new password for the number whose code was checked, and returns it with result 100.
 */
public class FindPasswordActivity extends LemiActivity implements View.OnClickListener {

	private String TAG = FindPasswordActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);
		setBackEvent();
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String password = getItemText(R.id.et_password);
		// Length counts chars: a 5-character password is refused and a 6-character one is sent. No
		// upper bound or content check is made here.
		if (password.length() < 6) {
			showToast(this, getString(R.string.please_enter_at_least_6));
			return;
		}
		saveData(password);
	}

	private void saveData(final String password) {
		showProgress(true);
		JSONObject request = doModify(password).getJsonObject();
		JsonObjectRequest req = new JsonObjectRequest("https://server.example/jsonclient", request, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				showProgress(false);
				doResult(response, password);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);
				showToast(FindPasswordActivity.this, getString(R.string.save_failed_m));
				LogUtil.d(TAG, error);
			}
		});
		this.getApp().addToRequestQueue(req);
	}

	private JsonRequest doModify(String password) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "8");
		req.put("action", "3");
		req.put("tid", "0");
		// The account comes only from the starting intent; getStringExtra returns null when
		// "mobile" is absent.
		req.put("cid", getIntent().getStringExtra("mobile"));
		// This screen asks for no old password, so both fields carry the same new value.
		req.put("pwd", password);
		req.put("newPwd", password);
		return req;
	}

	/**
	 * Any code other than "0" is a failure, including a missing one, which optString reads as "".
	 */
	private void doResult(JSONObject jo, String password) {
		if ("0".equals(jo.optString("code"))) {
			Intent i = new Intent();
			i.putExtra("password", password);
			setResult(100, i);
			finish();
		} else {
			showToast(this, getString(R.string.save_failed_m));
		}
	}
}
