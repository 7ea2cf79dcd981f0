/*
 * Shows and changes a device's GPS mode for the app's current child through a switch icon. On
 * create, fetchData posts a query, and doResult sets the icon, its tag and the state field from
 * the reply. A tap flips state and changeGps posts it; doUpateResult then redraws the icon from
 * the server's answer. The icon's tag holds the last value the server reported, and state is reset
 * to it after every change attempt, so the next tap flips from the confirmed mode.
 */
package com.torverel.mxopen.client.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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

/**
 * @Description:GPS模式设置
 * @file GPSToggleActivity.java
 */
public class GPSToggleActivity extends LemiActivity {
	private static String TAG = GPSToggleActivity.class.getSimpleName();
	private ImageView mGpsStatus;
	/**
	 * A tap before the query returns finds this null, which the click treats as off, so it sends
	 * "0".
	 */
	private String state;// 0开 1关
	private NiftyDialogBuilder builder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_toggle);
		setBackEvent();
		builder = NiftyDialogBuilder.getInstance(this);
		mGpsStatus = (ImageView) findViewById(R.id.gps_status);
		mGpsStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(GPSToggleActivity.this, UmengEventKey.more_GPSMode);
				// Flips the value locally before the request, e.g. "0" becomes "1"; the reply
				// later decides whether it sticks.
				if ("0".equals(state)) {
					state = "1";
					changeGps(state);
				} else {
					state = "0";
					changeGps(state);
				}
			}
		});
		fetchData();
	}

	/**
	 * 弹出对话框
	 */
	private void initDialog() {
		//自定义对话框
		builder.isCancelableOnTouchOutside(false)
				.withEffect(Effectstype.Shake)
				.withButton1Text("打开")//确定
				.withDialogColor(Color.rgb(0xFF, 0x76, 0x00))
				.withMessageColor(Color.WHITE)
				.withButton2Text("取消")
				.withTitle("提示")
				.withMessage("GPS模式会使手机耗电更快，你确定要打开吗？")
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeGps(state);
						builder.dismiss();
					}
				})
				.setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss();
						state="1";
					}
				});
		builder.show();
	}

	/**
	 * 提交改变
	 * @param state2 0开 1关
	 */
	private void changeGps(String gpsType) {
		// The request keys come from doChange; fetchData posts its query to the same endpoint.
		JSONObject request = doChange(gpsType).getJsonObject();
		LogUtil.d(TAG, request.toString());
		showProgress(true);
		MyRequest.requestPost("http://service.example/jsonclient", request, TAG,new VolleyInterface() {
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
				// the card keeps its mode, as the icon shows
				state = (String) mGpsStatus.getTag();
			}
		});
	}
	/**
	 * 提交结果
	 */
	private void doUpateResult(JSONObject response) {
		try {
			// Only code "0" counts as accepted; any other code leaves the icon and tag as they
			// were.
			if ("0".equals(response.getString("code"))) {
				String gpsState = response.getString("gpstype");
				if ("1".equals(gpsState)) {
					mGpsStatus.setImageResource(R.drawable.switch_off);
				} else if ("0".equals(gpsState)) {
					mGpsStatus.setImageResource(R.drawable.switch_on);
				}
				// The tag stores the reported value even if it is neither "0" nor "1", in which
				// case the icon is not redrawn.
				mGpsStatus.setTag(gpsState);
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
		// the state is the one the icon shows: a refused change leaves the old one
		state = (String) mGpsStatus.getTag();
	}
	/**
	 * 得到原来的选择
	 */
	private void fetchData() {
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		showProgress(true);
		MyRequest.requestPost("http://service.example/jsonclient", request, TAG,new VolleyInterface() {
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
	 * 得到结果
	 */
	private void doResult(JSONObject response) {
		try {
			// A reply without gpstype, or with any value other than "1", is shown as on.
			if (response.has("gpstype")
					&& "1".equals(response.getString("gpstype"))) {
				mGpsStatus.setImageResource(R.drawable.switch_off);
				mGpsStatus.setTag("1");
				state = "1";
			} else {
				// 0是 on 1是off
				state = "0";
				mGpsStatus.setTag("0");
				mGpsStatus.setImageResource(R.drawable.switch_on);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 得到原来的选择
	 */
	public JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "4");
		req.put("action", "1");
		// Both request builders identify the device by the current child's tid and the cid from
		// the app object.
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		return req;
	}
	/**
	 * 发送改变后的选择
	 */
	private JsonRequest doChange(String gpsType) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "71");
		req.put("action", "3");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		// The target mode is sent as the same "0"/"1" string held in state.
		req.put("gpstype", gpsType);
		return req;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Each resume counts a GPS-mode analytics event as well as the session.
		MobclickAgent.onEvent(this, UmengEventKey.more_GPSMode);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics session started in onResume.
		MobclickAgent.onPause(this);
	}
}
