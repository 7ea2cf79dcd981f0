/*
 * Builds a server request body that always starts with ct set to "a", adds string pairs while
 * ignoring blank keys, and hands out its own JSONObject, so later puts also change what an earlier
 * caller already received.
 */
package com.norneren.client.service;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {
	private JSONObject attrs = new JSONObject();
	
	public JsonRequest() {
		try{
			attrs.put("ct", "a");
		}catch(JSONException e){
			LogUtil.d("mx", e);
		}
	}
	
	public void put(String key, String value){
		if(Util.isBlank(key)){
			return;
		}
		try{
			attrs.put(key, value);
		}catch(JSONException e){
			LogUtil.d("mx", e);
		}
	}
	
	public String  toString(){
		return attrs.toString();
	}
	
	public JSONObject getJsonObject(){
		return attrs;
	}
}
