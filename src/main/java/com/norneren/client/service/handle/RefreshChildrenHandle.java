/*
 * Asks the server (cmd 71, tid 0, the account's cid) for the card list and rebuilds the app's list
 * from the reply. run only queues the Volley request and returns, so the service loop is not held
 * up. The reply handler parses every element of body into a ChildBean and replaces the whole list.
 * It points the current card at the new object with the same tid, then queues a photo refresh on
 * the service. Last, it posts a refresh marker on the EventBus.
 */
package com.norneren.client.service.handle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.LemiService;
import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.ui.LemiApp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefreshChildrenHandle implements Runnable{
	private final String TAG = RefreshChildrenHandle.class.getSimpleName();
	
	@Override
	public void run() {
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://server.example/jsonclient", request, 
			new Response.Listener<JSONObject>(){

				@Override
				public void onResponse(JSONObject response) {
					LogUtil.d(TAG, response.toString());
					doResult(response);
				}
			}, new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.d(TAG, error);
				}
				
			});
		LemiApp.getInstance().addToRequestQueue(req);
	}
	
	protected void doResult(JSONObject response){
		// A reply without body changes nothing, and nothing is posted.
		if(response.has("body")){
			List<ChildBean> listChild = new ArrayList<ChildBean>();
			try{
				JSONArray children = response.getJSONArray("body");
				ChildBean currentChild = LemiApp.getInstance().getCurChild();
				ChildBean keptChild = null;
				for(int i=0;i<children.length();i++){
					JSONObject o = children.getJSONObject(i);
					ChildBean child = new ChildBean(o);
					listChild.add(child);
					// The match is by tid, so the selection moves to the fresh object. If the
					// selected tid is no longer listed, keptChild stays null and the old current
					// object is left in place.
					if(currentChild != null && currentChild.getTid() != null &&
							currentChild.getTid().equals(child.getTid()))
						keptChild = child;
					LogUtil.d(TAG, child.toString());
				}
				// The list is set before the photo task is queued, because that task reads the
				// children from the app when it runs.
				LemiApp.getInstance().setChildren(listChild);
				if(keptChild != null)
					LemiApp.getInstance().setCurChild(keptChild);
				LemiService.newTask(new RefreshPhotoHandle(LemiApp.getInstance(), LemiApp.getInstance().getCid(), LemiApp.getInstance()));
				
				// An otherwise empty bean with refresh set serves as the event; subscribers
				// distinguish it by isRefresh.
				ChildBean cb = new ChildBean();
				cb.setRefresh(true);
				EventBus.getDefault().post(cb);
			}catch(Exception ex){
				LogUtil.d(TAG, ex);
			}
		}
	}

	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "71");
		req.put("action", "1");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		return req;
	}

}
