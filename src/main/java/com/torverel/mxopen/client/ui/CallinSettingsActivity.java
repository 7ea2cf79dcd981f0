/*
 * Shows a checkable list of numbers fetched from the server and lets the user add one, through
 * AddCallinActivity, or delete the checked ones. Each query, add or remove posts a JSON request
 * built by doQuery, doAdd or doRemove through the app's Volley queue, and every reply goes to
 * doResult. A successful add or remove triggers a fresh fetch, so the list always shows server
 * state rather than being edited locally. callinRows and checkstate are matched by list position:
 * building the adapter resets every check to false, item clicks toggle them, and getSelecedRows
 * turns the checked positions into ids.
 */
package com.torverel.mxopen.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 呼入设置
 */
public class CallinSettingsActivity extends LemiActivity implements View.OnClickListener{
	private String TAG = "CallinSettingsActivity";
	/**
	 * Rows in the sorted order returned by parseRows; index i here is list position i and key i in
	 * checkstate.
	 */
	public List<HashMap<String,String>> callinRows;
	private ListView listView;
	/**
	 * Position to checked flag; replaced by an all-false map whenever a CallinListAdapter is
	 * built, so checks are lost on every refetch.
	 */
	private Map<Integer, Boolean> checkstate;
	/**
	 * Semicolon-joined ids, set by onClick just before removeData reads them through doRemove.
	 */
	private String delRows;
	/**
	 * Set in onActivityResult before addData, which sends it through doAdd.
	 */
	private String newMobile;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callin_settings);
		listView=(ListView)findViewById(R.id.listview);
		listView.setOnItemClickListener(new ItemClickListener());
		// The add button sits in a list footer, so it scrolls below the last row.
		View btnview=LayoutInflater.from(this).inflate(R.layout.comm_footer_add, null);
		btnview.findViewById(R.id.add).setOnClickListener(this);
		listView.addFooterView(btnview);
		this.findViewById(R.id.del).setOnClickListener(this);
		bindEvent();
		setBackEvent();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.listview);
		// Without network no request is sent and the list stays empty.
		if(checkNetState())
		   this.fetchData();
	}
	
	/**
	 * Posts the doQuery body; on success doResult with opertype 1 rebuilds the list, and on error
	 * the progress is hidden and the current list is left as it was.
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
            	doResult(response,1);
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
	 * Same flow as fetchData with opertype 2; newMobile must already be set because doAdd reads
	 * it.
	 */
	private void addData(){
		showProgress(true);
		JSONObject obj = this.doAdd().getJsonObject();
		LogUtil.d(TAG,obj.toString());
		JsonObjectRequest jsObjRequest =new JsonObjectRequest("http://www.server.example/jsonclient",obj,
		     new Response.Listener<JSONObject>(){
		         @Override
				 public void onResponse(JSONObject response) {
		            LogUtil.d(TAG,response.toString());
	 		        showProgress(false);
	 		        doResult(response,2);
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
	 * Same flow with opertype 3; delRows must already hold the ids to remove.
	 */
	private void removeData(){
		showProgress(true);
		JSONObject obj = this.doRemove().getJsonObject();
		LogUtil.d(TAG,obj.toString());
		JsonObjectRequest jsObjRequest =new JsonObjectRequest("http://www.server.example/jsonclient",obj,
		    new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					LogUtil.d(TAG,response.toString());
					showProgress(false);
					doResult(response,3);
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
	
	private JsonRequest doQuery(){
		JsonRequest jr=new JsonRequest();
		jr.put("cmd", "3");
		jr.put("action", "1");
		jr.put("tid", this.getApp().getCurChild().getTid());
		jr.put("cid", this.getApp().getCid());
		return jr;
	}
	
	private JsonRequest doRemove(){
		JsonRequest jr=new JsonRequest();
		jr.put("cmd", "3");
		jr.put("action", "4");
		jr.put("tid", this.getApp().getCurChild().getTid());
		jr.put("cid", this.getApp().getCid());
		jr.put("callinId", delRows); //记录id
		return jr;
	}
	
	private JsonRequest doAdd(){
		JsonRequest jr=new JsonRequest();
		jr.put("cmd", "3");
		jr.put("action", "2");
		jr.put("tid", this.getApp().getCurChild().getTid());
		jr.put("cid", this.getApp().getCid());
		jr.put("callMobile", newMobile);
		// Every added number is sent with these two fixed time windows, because the add screen
		// returns only the number.
		jr.put("time1", "0000-0559");
		jr.put("time2", "0559-2359");
		return jr;
	}

	/**
	 * Opertype 1 replaces callinRows and redraws. Any other value only checks the code: "0" starts
	 * a refetch, "1021" shows the permission dialog, and any other code is ignored. JSON errors
	 * such as a missing code are logged and dropped.
	 */
	private void doResult(JSONObject jo,int opertype){
		if(opertype==1){
		   try{
				if("0".equals(jo.getString("code"))){
					JSONArray ja=jo.getJSONArray("body");
					if(ja.length()>0){
						callinRows=this.parseRows(ja);
					    initList();
					}else{
						callinRows=this.parseRows(null);
					    initList();
					}
			    }
			}catch(Exception ex){
			   LogUtil.d("lemi","qry call out",ex);
		    }
		}else{
			try{
				if("0".equals(jo.getString("code")))
					this.fetchData();
				if("1021".equals(jo.getString("code")))
					showDialogOne(this, getString(R.string.prompt),getString(R.string.set_failed_permission));
			}catch(Exception ex){
			   LogUtil.d("lemi",TAG,ex);
		    }
	     }
	}
	
	/**
	 * Turns each body element into a map with id, callid and time; a bad element is logged and
	 * skipped, so the other rows survive. A null array gives an empty list. Rows are sorted by
	 * callid using String.compareTo, character by character, so "100" sorts before "20".
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja){
		List<HashMap<String,String>> listvalue=new ArrayList<HashMap<String,String>>();
		if(ja != null){
			for(int i=0;i<ja.length();i++){
				try{
					JSONObject json=ja.getJSONObject(i);
					HashMap<String,String> hash=new HashMap<String,String>();
					hash.put("id", json.getString("callinId"));
					hash.put("callid", json.getString("callMobile"));
					hash.put("time", "呼入时间"+json.getString("intime1")+","+json.getString("intime2"));
					listvalue.add(hash);
				}catch(Exception ex){
					LogUtil.d("lemi","callin",ex);
				}
			}
			if (!listvalue.isEmpty()) {
				// 进行排序
				Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
					public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
						return object1.get("callid").compareTo(object2.get("callid"));
					}
				});
				
			}
		}
		return listvalue;
	}
	
	/**
	 * A new adapter is built on every call, which also resets checkstate; the delete button is
	 * shown only when there are rows.
	 */
	private void initList(){
		LogUtil.d("callin", callinRows.size()+"");
		ListAdapter adapter=new CallinListAdapter(this,callinRows,
		   R.layout.callin_item,new String[]{"callid","id"},new int[]{R.id.callinid,R.id.mobile});
		listView.setAdapter(adapter);
		setImageButtonVisible(R.id.del,callinRows != null && !callinRows.isEmpty());
	}
	
	/**
	 * getView fills the text views itself from the backing list and restores each checkbox from
	 * checkstate, so a recycled row never keeps the check of the row it showed before.
	 */
	private final class CallinListAdapter extends SimpleAdapter{
		private LayoutInflater inflater;
		private List<? extends Map<String, ?>> data;
		public CallinListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,String[] from, int[] to) {
			super(context, data, resource, from, to);
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data=data;
			// Writes the activity's field, so building an adapter clears every selection.
			checkstate=new HashMap<Integer,Boolean>();
			int pos=0;
			for(Map<String, ?> m : data)
				checkstate.put(pos++, false);
		}

		@Override
		public View getView(int position,View convertView,ViewGroup parent){
			if(convertView==null){
				convertView=inflater.inflate(R.layout.callin_item,null);
			}
			setItemText(convertView,R.id.mobile,(String) data.get(position).get("callid"));
			setItemText(convertView,R.id.callinid,(String) data.get(position).get("id"));
			CheckBox cb=(CheckBox)convertView.findViewById(R.id.check);
			cb.setChecked(checkstate.get(position)); //设置当前是否选中的状态
			return convertView;
		}
	}
	
	/**
	 * Toggles the row's checkbox and records the new state under the same position that
	 * getSelecedRows later reads.
	 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CheckBox cb=(CheckBox)view.findViewById(R.id.check);
			cb.toggle(); //使单选框反选
			checkstate.put(position, cb.isChecked()); //重新设置当前是否选中的状态
		}
	}
	
	/**
	 * Request code 1; onActivityResult acts on result code 1 from the add screen.
	 */
	private void add(){
		Intent intent = new Intent(this, AddCallinActivity.class);
		startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	
	/**
	 * Walks positions 0 to size-1 in order and joins the ids of checked rows with ";". For
	 * example, checked positions 0 and 2 with ids "7" and "9" give "7;9". Returns "" when nothing
	 * is checked or before any list exists.
	 */
	private String getSelecedRows(){
		String callid="";
		for(int i=0;checkstate != null && i<checkstate.size();i++){
			boolean checked=checkstate.get(i);
			if(checked){
				if(callid.length()>0)
					callid+= ";";
				String id=callinRows.get(i).get("id");
				callid+=id;
			}
		}
		return callid;
	}
	
	/**
	 * The nickname and its postfix are shown only when the nickname is not blank.
	 */
	private void bindEvent(){
		String name=this.getApp().getCurChild().getNickname();
		if(!Util.isBlank(name)){
			setItemText(R.id.remote_callin_name,name);
			setItemVisible(R.id.remote_callin_postfix,true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(resultCode == 1){
			newMobile=data.getStringExtra("newMobile");
			this.addData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View view) {
		// Both buttons do nothing without network.
		if(!checkNetState())return;
		switch(view.getId()){
		  case R.id.del:
			  String rows=this.getSelecedRows();
			  // An empty selection shows a prompt instead of sending a remove request.
			  if("".equals(rows)){
				  showDialogOne(CallinSettingsActivity.this, getString(R.string.prompt_message),getString(R.string.please_select_del_number));
			  }else{
				  delRows=rows;
				  removeData();
			  }
		      break;
		  case R.id.add:
			  add();
		      break;
	    }
   	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session resume and page-entry event.
		MobclickAgent.onResume(this);	
		MobclickAgent.onEvent(this,UmengEventKey.more_in);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
