/*
 * Shows and toggles a sleep or awake state for the current child's device through JSON POST
 * requests. onCreate binds the views, makes a tap on the status image call changeSleep, and starts
 * fetchData to read the state. A query reply's operCode of "0" shows the dormant text with
 * switch_off, "1" shows the awake text with switch_on, and any other value shows a prompt. A
 * toggle sends the flipped operCode, and its reply updates the views only when code is "0". mState
 * is shared by both reply handlers and doModify, which reads it to choose what to send.
 */
package com.torverel.mxopen.client.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.MyRequest;
import com.norneren.client.VolleyInterface;
import com.android.volley.VolleyError;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

import net.ithua.uilib.dialog.Effectstype;
import net.ithua.uilib.dialog.NiftyDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepToggleActivity extends LemiActivity {

	private static String TAG = SleepToggleActivity.class.getSimpleName();
	
	private TextView mSleepText;
	private ImageView mSleepStatus;
	/**
	 * Last state the server reported, "0" for dormant and "1" for awake; doModify reads it, so it
	 * must follow the latest reply.
	 */
	private String mState;
	private NiftyDialogBuilder builder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_toggle);
		setBackEvent();
		builder  = NiftyDialogBuilder.getInstance(this);
		mSleepText = (TextView) findViewById(R.id.manager_status);
		mSleepStatus = (ImageView) findViewById(R.id.iv_status);
		// Each tap sends one toggle request at once, with no confirmation step.
		mSleepStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                changeSleep();
			}
		});
		// The listener is already set, so the switch can be tapped while this query is still
		// pending.
		fetchData();
	}
	
	private void initDialog() {
		builder.isCancelableOnTouchOutside(false).withEffect(Effectstype.Shake).withButton1Text("\u4f11\u7720")
				.withDialogColor(Color.rgb(255, 118, 0)).withMessageColor(Color.WHITE).withButton2Text("\u53d6\u6d88")
				.withTitle("\u63d0\u793a")
				.withMessage("\u4f11\u7720\u6a21\u5f0f\u540e\u76f8\u5173\u529f\u80fd\u4e0d\u80fd\u4f7f\u7528\uff0c\u4f60\u786e\u5b9a\u8981\u4f11\u7720\u5417\uff1f")
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeSleep();
						builder.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Sends the opposite of mState, the last reported state, as operCode: an awake card ("1") is
	 * put to sleep ("0"), any other is woken. Until the first query succeeds, mState is still null.
	 */
	private void changeSleep() {
		JSONObject jsonObject = doModify().getJsonObject();
		LogUtil.d(TAG, jsonObject.toString());
		// Both callbacks hide the progress indicator, so a failed request does not leave it
		// showing.
		showProgress(true);
		MyRequest.requestPost("https://www.service.example/jsonclient", jsonObject, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						doUpateResult(response);
					}

					@Override
					public void onMyError(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
	}

	private void doUpateResult(JSONObject response){
		try {
			// mState is stored before code is checked, so a reply whose code is not "0" still
			// changes what the next tap sends while the views keep their old look. If the key is
			// missing, getString throws, the catch logs it and nothing changes.
			mState = response.getString("opercode");
           if("0".equals(response.getString("code"))){
        	   if ("0".equals(response.getString("opercode"))) {
   				mSleepText.setText(R.string.sleep_state_dormancy);
   				mSleepStatus.setImageResource(R.drawable.switch_off);
   			} else if ("1".equals(response.getString("opercode"))) {
   				mSleepText.setText(R.string.sleep_state_awaken);
   				mSleepStatus.setImageResource(R.drawable.switch_on);
   			}
           }
		} catch (Exception e) {
			LogUtil.d("lemi", "qry call out", e);
		}
	}
	private void fetchData() {
		JSONObject jsonObject = doQuery().getJsonObject();
		LogUtil.d(TAG, jsonObject.toString());
		showProgress(true);
		MyRequest.requestPost("https://www.service.example/jsonclient", jsonObject, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						showProgress(false);
						LogUtil.d(TAG, response.toString());
						doResult(response);
					}

					@Override
					public void onMyError(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
	}

	/**
	 * A missing operCode throws JSONException, which is only printed, and mState keeps its earlier
	 * value.
	 */
	private void doResult(JSONObject response) {
		try {
			mState = response.getString("operCode");
			if ("0".equals(response.getString("operCode"))) {
				mSleepText.setText(R.string.sleep_state_dormancy);
				mSleepStatus.setImageResource(R.drawable.switch_off);
			} else if ("1".equals(response.getString("operCode"))) {
				mSleepText.setText(R.string.sleep_state_awaken);
				mSleepStatus.setImageResource(R.drawable.switch_on);
			} else {
				// Reached for any value other than "0" and "1"; the views stay as they were.
				showDialogOne(this, getString(R.string.prompt), getString(R.string.unable_obtain_switch_info));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Query and modify share cmd "4", tid and cid; action "1" reads the state and action "3" sets
	 * it. Both assume getCurChild() returns a child.
	 */
	public JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "4");
		req.put("action", "1");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		return req;
	}

	private JsonRequest doModify() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "4");
		req.put("action", "3");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		// Example: mState "1" sends "0"; mState "0" or null sends "1".
		req.put("operCode", "1".equals(mState) ? "0" : "1");
		return req;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session resumes here and pauses in onPause, and every resume also logs one
		// event.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.more_switch);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
