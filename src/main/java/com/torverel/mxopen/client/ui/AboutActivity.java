/*
 * Shows the about screen: the installed version name, underlined links to the agreement and
 * disclaimer screens, and an update check started from onCreate. checkVersion builds the request
 * body, checkUpdate posts it through Volley on the app's shared queue, and doResult reads the
 * reply. When a new version is offered, doResult stores it in LemiContext for other screens and
 * hands it to UpdateManager. onResume and onPause pair the analytics session calls.
 */
package com.torverel.mxopen.client.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LemiContext;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.autoupdate.UpdateManager;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AboutActivity extends LemiActivity {
	
	private String TAG="AboutActivity";
	
	private UpdateManager mUpdateManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		setBackEvent();
		setGuestureEvent(this, R.id.parentframe);
		setAgreementEvent();
		setDisclaimerEvent();
		setVername();
		checkUpdate();
	}
	
	/**
	 * Runs on every onCreate, so one request is sent each time the screen is created. A network or
	 * server error is only passed to LogUtil, which logs nothing, so the user sees no message.
	 */
	private void checkUpdate() {
		JSONObject request=checkVersion().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req=new JsonObjectRequest("https://api.vendor.example/jsonclient", request,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG,response.toString());
						doResult(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d(TAG, error);
					}

				});
		getApp().addToRequestQueue(req);
	}
	
	private void doResult(JSONObject jo){
		try {
			// Only code "0" offers an update, and any other code leaves the screen unchanged. A
			// missing mContent or dlUrl key throws JSONException before UpdateManager is built,
			// and the catch swallows it.
			if("0".equals(jo.getString("code"))){
				LemiContext.updateContent=jo.getString("mContent");
				LemiContext.newVersionURL=jo.getString("dlUrl");
				mUpdateManager = new UpdateManager(this, LemiContext.updateContent, LemiContext.newVersionURL);
				mUpdateManager.checkUpdateInfo(null);
			}
		} catch (Exception e) {
			LogUtil.d(TAG, e);
		}
		
	}
	private JsonRequest checkVersion(){
		JsonRequest req=new JsonRequest();
		req.put("cmd", "28");
		req.put("action", "1");
		req.put("tid", "0");
		req.put("cid", "0");
		req.put("edTime","2015-11-26");
		// The ct field depends on the static LemiContext.forHubei switch; every other field is
		// fixed, so the body is identical on every call.
		if(LemiContext.forHubei){
			req.put("ct", LemiContext.HUBEI_FLAG);
		}else{
			req.put("ct", "o");
		}
		return req;
	}
	//获取软件版本号
		private void setVername(){
			// Starts from a built-in fallback label so the view still gets text when the package
			// lookup throws NameNotFoundException.
			String verName=getString(R.string.version)+"V1.1.3";
	        try {
	        	verName=getString(R.string.version)+getPackageManager().getPackageInfo("com.torverel.mxopen.client", 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.d("mx",e);
			}
	        setItemText(R.id.version_name, verName);
		}
		
	  private void setAgreementEvent(){
		    TextView tv = (TextView)findViewById(R.id.about_protocal);
		    tv.setText(Html.fromHtml("<u>" + getString(R.string.software_licensing_service_agreement)+"</u>"));
		    tv.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	startActivity(AboutActivity.this, AgreementActivity.class);
		    }    	
		  });
	  }
	  
	  private void setDisclaimerEvent(){
		    TextView tv = (TextView)findViewById(R.id.about_disclaimer);
		    tv.setText(Html.fromHtml("<u>" + getString(R.string.about_disclaimer)+"</u>"));
		    tv.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		      	startActivity(AboutActivity.this, DisclaimerActivity.class);
		      }    	
		    });
	  }
	  
	  @Override
	  protected void onResume() {
	  	super.onResume();
	  	// Reports the my_update event on every resume, so coming back from the agreement or
	  	// disclaimer screen counts again.
	  	MobclickAgent.onResume(this);
	  	MobclickAgent.onEvent(this,UmengEventKey.my_update);
	  }
	  
	  @Override
	  protected void onPause() {
	  	super.onPause();
	  	MobclickAgent.onPause(this);  	
	  }
}
