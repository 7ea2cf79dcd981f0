/*
 * Uploads the five stored health values (steps, distance, calorie, speed, sporttime) to the server
 * as cmd 57, only when something new is there. run reads them into fields and skips when all are
 * "0" or when they equal the copies saved after the last accepted upload. The response callback
 * saves these same fields as the new last-sent copies when the code is "0". Because the saved
 * copies change only on that success, an upload that failed or was refused is sent again on the
 * next run.
 */
package com.norneren.client.service.handle;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.DBparam;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.ui.LemiApp;

import org.json.JSONObject;

public class RefreshHealthHandle implements Runnable{
	private final String TAG = RefreshHealthHandle.class.getSimpleName();
	private Context mContext;
	/**
	 * Kept as fields, not locals, so the asynchronous callback saves exactly the values that went
	 * into this request.
	 */
	private String steps;
	private String distance;
	private String calorie;
	private String speed;
	private String sporttime;
	public RefreshHealthHandle(Context context){
		this.mContext = context;
	}
	
	@Override
	public void run() {
		steps = DBparam.getParam(mContext, "steps", "0");
		distance = DBparam.getParam(mContext, "distance", "0");
		calorie = DBparam.getParam(mContext, "calorie", "0");
		speed = DBparam.getParam(mContext, "speed", "0");
		sporttime = DBparam.getParam(mContext, "sporttime", "0");
		// A fresh device with nothing recorded (every key defaulting to "0") sends nothing.
		if(steps.equals("0") && distance.equals("0") && calorie.equals("0") && speed.equals("0") 
				&& sporttime.equals("0")){
			return;
		}
		// Example: steps "120" and the rest "0", with stepsLast already "120" and the other last
		// values absent and defaulting to "0", gives no change and no request.
		if(isChange(steps, distance, calorie, speed, sporttime)) {
			JSONObject request = doAdd().getJsonObject();
			LogUtil.d(TAG, request.toString());
			JsonObjectRequest req = new JsonObjectRequest("https://server.example/jsonclient", request, 
				new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						// kept as sent only once the server has them, so a failed upload is tried again
						if ("0".equals(response.optString("code"))) {
							saveLastData();//保存刚更新的值
						}
					}
				}, new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d(TAG, error);
					}
					
				});
			LemiApp.getInstance().addToRequestQueue(req);
		} 
		
	}
	
	/**
	 * These are the only writes of the *Last keys that isChange reads.
	 */
	private void saveLastData() {
		DBparam.saveParam(mContext, "stepsLast", steps);
		DBparam.saveParam(mContext, "distanceLast", distance);
		DBparam.saveParam(mContext, "calorieLast", calorie);
		DBparam.saveParam(mContext, "speedLast", speed);
		DBparam.saveParam(mContext, "sporttimeLast", sporttime);
	}

	/**
	 * A plain string comparison, so "1.0" against "1" counts as a change; any difference in one of
	 * the five values is enough.
	 */
	private boolean isChange(String steps, String distance, String calorie,
			String speed, String sporttime) {
		String stepsLast = DBparam.getParam(mContext, "stepsLast", "0");
		String distanceLast = DBparam.getParam(mContext, "distanceLast", "0");
		String calorieLast = DBparam.getParam(mContext, "calorieLast", "0");
		String speedLast = DBparam.getParam(mContext, "speedLast", "0");
		String sporttimeLast = DBparam.getParam(mContext, "sporttimeLast", "0");
		if(steps.equals(stepsLast) && distance.equals(distanceLast) 
				&& calorie.equals(calorieLast) && speed.equals(speedLast)
				&& sporttime.equals(sporttimeLast)){
			return false;
		}
		
		return true;
	}

	private JsonRequest doAdd() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "57");
		req.put("action", "2");
		// With no current card, or a current card without a tid, the upload is sent with tid "0".
		req.put("tid", (LemiApp.getInstance().getCurChild() != null
				&& LemiApp.getInstance().getCurChild().getTid() != null) ?
				LemiApp.getInstance().getCurChild().getTid(): "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("steps", steps);
		req.put("distance", distance);
		req.put("calorie", calorie);
		req.put("speed", speed);
		req.put("sporttime", sporttime);
		return req;
	}

}
