/*
 * Edits five numbers (sos, father, home, mother, school), sent as key0 to key4. onPostCreate shows
 * the child's name and loads the saved numbers when network and checkDefaultTid allow.
 * showData(String) fills only the keys the server returns. The save button posts all five fields
 * through doModify, and showSaveData closes the screen on success or shows a dialog for the error
 * code. Each contact icon records its field in currEdit and opens the contact picker.
 * onActivityResult writes the picked contact's first number into that field.
 */
package com.torverel.mxopen.client.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 呼出设置
 */
public class CalloutSettingsActivity extends LemiActivity{
	private String TAG = "CalloutSettingsActivity";
	private String name;
	/**
	 * Index 0 to 4 of the contact icon tapped last. It is set before the picker opens and read
	 * when the result returns, in the order of the icon array in setContactsButtonEvent.
	 */
	private int currEdit=0;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callout_settings);
		bindEvent();
		setBackEvent();
	}
	
	/**
	 * Runs after onCreate, so the views bound in bindEvent already exist when the name is set and
	 * the fetch starts.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
		name=this.getApp().getCurChild().getNickname();
		updateUi();
	}
	
	private void updateUi(){
		setItemText(R.id.remote_callout_name,name);
		// With no network or no default tid, no fetch is made and the fields keep their layout
		// contents.
		if(checkNetState() && this.checkDefaultTid()){
			fetchData();
		}
	}
	
	/**
	 * Passes the response as a string to showData(String), which parses it again.
	 */
	private void fetchData(){
		showProgress(true);
		JSONObject obj = this.doQuery().getJsonObject();
		LogUtil.d(TAG,obj.toString());
		JsonObjectRequest jsObjRequest =new JsonObjectRequest("http://www.server.example/jsonclient",obj,
			 new Response.Listener<JSONObject>(){
				 @Override
				 public void onResponse(JSONObject response) {
	 		        LogUtil.d(TAG,response.toString());
	 		        showProgress(false);
	 		        showData(response.toString());
				 }
			 },new Response.ErrorListener(){
				 @Override
				 public void onErrorResponse(VolleyError error) {
					 showProgress(false);
					 LogUtil.d(TAG,error);
			 }
		 });
		 getApp().addToRequestQueue(jsObjRequest);
	}
	
	/**
	 * The analytics event fires before the request, so it counts save attempts, not successes.
	 * Unlike fetchData, a network error here shows the save_failed dialog.
	 */
	private void saveData(){
		showProgress(true);
		JSONObject obj = this.doModify().getJsonObject();
		LogUtil.d(TAG,obj.toString());
		//统计保存。
		MobclickAgent.onEvent(this,UmengEventKey.more_out_save);
		JsonObjectRequest jsObjRequest =new JsonObjectRequest("http://www.server.example/jsonclient",obj,
			new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					LogUtil.d(TAG,response.toString());
					showProgress(false);
					showSaveData(response);
				}
			},new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					showProgress(false);
					LogUtil.d(TAG,error);
					showDialogOne(CalloutSettingsActivity.this, getString(R.string.prompt_message), getString(R.string.save_failed));
				}
		 });
	   getApp().addToRequestQueue(jsObjRequest);
	}
	
	private void bindEvent(){
		name=this.getApp().getCurChild().getNickname();
		if(!Util.isBlank(name)){
			setItemText(R.id.remote_callout_name,name);
			setItemVisible(R.id.remote_callout_postfix,true);
		}
		Button save=(Button)findViewById(R.id.callout_save);
		save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(checkNetState())
				   saveData();
			}
		});
		setContactsButtonEvent();
	}
	

	public JsonRequest doQuery(){
		JsonRequest jr=new JsonRequest();
		jr.put("cmd", "2");
		jr.put("action", "1");
		jr.put("tid", this.getApp().getCurChild().getTid());
		jr.put("cid", this.getApp().getCid());
		return jr;
	}
	
	/**
	 * Reads all five fields on every save, so they are always sent together, empty ones included.
	 * Here key2 is home and key3 is mother.
	 */
	private JsonRequest doModify(){
		JsonRequest jr=new JsonRequest();
		jr.put("cmd", "2");
		jr.put("action", "3");
		jr.put("tid", this.getApp().getCurChild().getTid());
		jr.put("cid", this.getApp().getCid());
		jr.put("key0", this.getEditText(R.id.phone_sos));
		jr.put("key1", this.getEditText(R.id.phone_father));
		jr.put("key2", this.getEditText(R.id.phone_home));
		jr.put("key3", this.getEditText(R.id.phone_mother));
		jr.put("key4", this.getEditText(R.id.phone_school));
		return jr;
	}

	@Override
	public void showData(String jo){
		try{
			JSONObject response=new JSONObject(jo);
			if("0".equals(response.getString("code"))){
				JSONArray ja=response.getJSONArray("body");
				for(int i=0;i<ja.length();i++){
					JSONObject json=ja.getJSONObject(i);
					if(!json.isNull("key0"))
						setItemText(R.id.phone_sos,json.getString("key0"));
					if(!json.isNull("key1"))
						setItemText(R.id.phone_father,json.getString("key1"));
					if(!json.isNull("key3"))
						setItemText(R.id.phone_mother,json.getString("key3"));
					if(!json.isNull("key2"))
						setItemText(R.id.phone_home,json.getString("key2"));
					if(!json.isNull("key4"))
						setItemText(R.id.phone_school,json.getString("key4"));
				}
            }else{
            	showDialogOne(this, getString(R.string.prompt_message), getString(R.string.get_number_set_failed));
            }
	    }catch(Exception ex){
		    LogUtil.d("lemi","qry call out",ex);
	    }
	}

	/**
	 * Shows the success dialog for code "0" and the failure dialog otherwise.
	 */
	public void showData(JSONObject jo){
		try{
			if("0".equals(jo.getString("code"))){
				showDialogOne(this, getString(R.string.prompt_message), getString(R.string.key_number_set_successfully));
            }else{
            	showDialogOne(this, getString(R.string.prompt_message), getString(R.string.get_number_set_failed));
            }
	    }catch(Exception ex){
		    LogUtil.d("lemi","qry call out",ex);
	    }
	}

	/**
	 * Code "0" closes the screen. Codes "1021" and "1016" both show system_number_record_10,
	 * "1015" shows system_number_same, and any other code shows save_failed.
	 */
	public void showSaveData(JSONObject jo){
		try{
			if("0".equals(jo.getString("code"))){
				finish();
            }else{
            	if("1021".equals(jo.getString("code")))
            		showDialogOne(this, getString(R.string.prompt_message), getString(R.string.system_number_record_10));
            	else if("1016".equals(jo.getString("code")))
            		showDialogOne(this, getString(R.string.prompt_message), getString(R.string.system_number_record_10));
            	else if("1015".equals(jo.getString("code")))
            		showDialogOne(this, getString(R.string.prompt_message), getString(R.string.system_number_same));
            	else
            		showDialogOne(this, getString(R.string.prompt_message), getString(R.string.save_failed));
            }
	    }catch(Exception ex){
		    LogUtil.d("lemi","qry call out",ex);
	    }
	}
	
	private void setContactsButtonEvent(){
		// The key3 icon is third and the key2 icon fourth, so currEdit 2 maps to mother and 3 maps
		// to home in onActivityResult. This matches the key3/mother and key2/home pairs in
		// doModify.
		int[] btns=new int[]{R.id.iv_soskeyc,R.id.iv_key1c,R.id.iv_key3c,R.id.iv_key2c,R.id.iv_key4c};
		for(int i=0;i<btns.length;i++){
			// A final copy per loop pass gives each listener its own index.
			final int currno=i;
			ImageView btn=(ImageView)findViewById(btns[currno]);
			btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					currEdit=currno;
					Intent intent=new Intent(Intent.ACTION_PICK);
					intent.setType("vnd.android.cursor.dir/contact");
					// Request code 0 is the case that onActivityResult handles.
					startActivityForResult(intent,0);
					overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
				
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
			if (resultCode == RESULT_OK){
				Uri contactData = data.getData();
				Cursor c = managedQuery(contactData, null, null, null, null);
				String phoneNumber=null;
				if (c.moveToFirst()) {
	                 String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
	                 // HAS_PHONE_NUMBER "1" becomes "true" for the Boolean.parseBoolean test
	                 // below; anything else means no phone lookup.
	                 if (hasPhone.equalsIgnoreCase("1")) {
	                          hasPhone = "true";
	                 } else {
	                          hasPhone = "false";
	                 }
	                 String contactId=c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
	                 if (Boolean.parseBoolean(hasPhone)) {
	                          // Looks up the phone rows for this contact id and keeps only the
	                          // first number.
	                          Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",new String[]{contactId}, null);
	                          if (phones.moveToNext()) {
	                                  phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                          }
	                          phones.close();
	                 }
	                 // Strips separators; for example "138-0013 8000" loses its dash, then its
	                 // space, giving "13800138000".
	                 if(phoneNumber != null && phoneNumber.indexOf("-")>0){
	                	 phoneNumber=phoneNumber.replaceAll("-", "");
	                 }
	                 if(phoneNumber != null && phoneNumber.indexOf(" ")>0){
	                	 phoneNumber=phoneNumber.replaceAll(" ", "");
	                 }
	                 // currEdit always comes from one of the five icons, so one of the cases below
	                 // sets editid.
	                 int editid=0;
	                 switch(currEdit){
	                 	case 0:
	                 		editid=R.id.phone_sos;
	                 		break;
	                 	case 1:
	                 		editid=R.id.phone_father;
	                 		break;
	                 	case 2:
	                 		editid=R.id.phone_mother;
	                 		break;
	                 	case 3:
	                 		editid=R.id.phone_home;
	                 		break;
	                 	case 4:
	                 		editid=R.id.phone_school;
	                 		break;
	                 }
	                 this.setEditText(editid, phoneNumber);
	                 
				}
				
			}
				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);	
		MobclickAgent.onEvent(this, UmengEventKey.more_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
