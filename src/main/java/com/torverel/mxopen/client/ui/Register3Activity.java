/*
 * Third step: takes a password of at least six characters and submits a registration command as
 * JSON through the app's Volley request queue. The reply's "code" field decides the outcome. "0"
 * opens Register4Activity with the mobile, "1" reports that the account already exists, and any
 * other value or a parse error reports failure. When a later step returns result code 100, it
 * hands the typed password back to its caller and finishes.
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

public class Register3Activity extends LemiActivity implements View.OnClickListener {

	private String TAG=Register3Activity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register3);
		
		setBackEvent();
		
		initView();
	}
	
	private void initView(){
		findViewById(R.id.btn_next).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_next:
			doNext();
			break;
		}
	}
	
	private void doNext(){
		String password=getItemText(R.id.et_password);
		// Only the length is enforced: 6 or more characters pass.
		if(password==null||password.length()<6){
			showToast(this,getString(R.string.please_enter_at_least_6));
			return;
		}
		saveData(password);
	}
	
	private void saveData(final String password){
		showProgress(true);
		
		// The JSON body is built from the intent's mobile and the typed password before the
		// request is queued.
		JSONObject request = this.doAdd(password).getJsonObject();
		JsonObjectRequest req=new JsonObjectRequest("https://service.example/jsonclient",request, new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				showProgress(false);
				doResult(response);
			}}, new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError error) {
					// Network errors only clear the progress and log; the user gets no message.
					showProgress(false);
					LogUtil.d(TAG,error);
				}});
		
		this.getApp().addToRequestQueue(req);
	}
	
	private JsonRequest doAdd(String password){
		JsonRequest jsonRequest=new JsonRequest();
		jsonRequest.put("cmd", "13");
		jsonRequest.put("action", "2");
		jsonRequest.put("tid", "0");
		jsonRequest.put("mobile", getIntent().getStringExtra("mobile"));
		// cid is sent with the same mobile value as the mobile field.
		jsonRequest.put("cid", getIntent().getStringExtra("mobile"));
		jsonRequest.put("pwd", password);
		return jsonRequest;
	}
	
	private void doResult(JSONObject jo){
		showProgress(false);
		// Nothing is shown when checkNetState fails, even for a successful reply.
		if(super.checkNetState()){
			try{
				// getString throws when "code" is missing; the catch below treats that as a
				// registration failure.
				if("0".equals(jo.getString("code"))){
					showToast(getApplicationContext(),getString(R.string.register_success));
					Intent i = new Intent(this, Register4Activity.class);
					i.putExtra("mobile", getIntent().getStringExtra("mobile"));
					startActivityForResult(i, 100);
					overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}else if("1".equals(jo.getString("code"))){
					showToast(getApplicationContext(),getString(R.string.account_already_exist));
				}else{
					showToast(getApplicationContext(),getString(R.string.register_failure));
				}
			}catch(Exception ex){
				LogUtil.d(TAG,ex);
				showToast(getApplicationContext(),getString(R.string.register_failure));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data){
		if(resultCode==100){
			Intent i=new Intent();
			// The password is read again from the field, which still holds what was typed before
			// step four.
			i.putExtra("password", this.getItemText(R.id.et_password));
			setResult(100,i);
			finish();
		}
	}
	
}
