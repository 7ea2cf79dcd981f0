/*
 * Shows a hint with the user's cid. A tap sends a command 4 request, with action RING, for the
 * current child's tid only when both checkNetState and checkDefaultTid return true. The result
 * line shows ring_sent only for code "0"; any other code or a network error shows ring_failed.
 * Analytics calls mark the page's resume and pause.
 */
package com.torverel.mxopen.client.ui;

import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.norneren.client.MyRequest;
import com.norneren.client.VolleyInterface;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Sound around the card: asks the current card to call the user's own number back, so the user
 * hears what is around it.
 */
public class RingActivity extends LemiActivity {
	private String TAG = "RingActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring);
		setBackEvent();
		setItemText(R.id.tv_ring_hint, String.format(getString(R.string.ring_hint), getApp().getCid()));
		findViewById(R.id.btn_ring).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// && stops at the first false, so checkDefaultTid runs only once the network check
				// has passed.
				if (checkNetState() && checkDefaultTid()) {
					ring();
				}
			}
		});
	}

	private void ring() {
		showProgress(true);
		JsonRequest req = new JsonRequest();
		req.put("cmd", "4");
		req.put("action", RING);
		// The tap handler reaches ring() only after checkDefaultTid returned true.
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		// The mobile to call is the user's own cid, so the card calls the account's number back.
		req.put("mobile", getApp().getCid());
		MyRequest.requestPost("http://service.example/jsonclient", req.getJsonObject(), TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				showProgress(false);
				setItemText(R.id.tv_result, getString("0".equals(response.optString("code"))
						? R.string.ring_sent : R.string.ring_failed));
			}

			@Override
			public void onMyError(VolleyError error) {
				showProgress(false);
				LogUtil.d(TAG, error);
				setItemText(R.id.tv_result, getString(R.string.ring_failed));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The more_ring event is sent on every resume, so coming back to this screen counts again.
		MobclickAgent.onEvent(this, UmengEventKey.more_ring);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
