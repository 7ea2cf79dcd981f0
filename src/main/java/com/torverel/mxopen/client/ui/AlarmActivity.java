/*
 * Shows the current child's alarm clocks from a JSON server and lets the user add or delete them.
 * fetchData builds one request from an operation code ("1" query, "2" add, "4" remove), posts it
 * through the app's Volley queue, and hands the reply to doResult. After a successful add or
 * remove, doResult queries again, so the list is always rebuilt from the server. Some state is
 * shared across calls: mWeek and mTime are set in onActivityResult before an add, delRows is set
 * in onClick before a remove, and checkstate is created by the adapter and read by getSelecedRows.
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

public class AlarmActivity extends LemiActivity implements View.OnClickListener {
	/**
	 * Rows with keys "id" (clockid), "callid" (weekday label) and "time" (startTime), in the order
	 * the list shows them.
	 */
	public List<HashMap<String, String>> alarmRows;
	private ListView listView;
	/**
	 * Maps list position to tick state; it is null until the first adapter is built.
	 */
	private Map<Integer, Boolean> checkstate;
	private String TAG = "AlarmActivity";
	private String delRows,mTime,mWeek;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarms);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new ItemClickListener());

		View footer = LayoutInflater.from(this).inflate(
				R.layout.comm_footer_add, null);
		footer.findViewById(R.id.add).setOnClickListener(this);
		listView.addFooterView(footer);
		findViewById(R.id.del).setOnClickListener(this);
		this.bindEvent();
		this.setBackEvent();
		this.setGuestureEvent(this, R.id.parentframe);
		this.setGuestureEvent(this, R.id.listview);
		// The list is loaded only when checkNetState passes, so offline the screen stays empty.
		if(checkNetState()){
			this.fetchData("1");
		}
	}

	/**
	 * Only "1", "2" and "4" build a request body; the same code is passed to doResult to choose
	 * how the reply is handled.
	 */
	private void fetchData(final String opertype) {
		showProgress(true);
		JSONObject postparams = null;
		if ("1".equals(opertype)) {
			//查询
			postparams = doQuery().getJsonObject();
		} else {
			if ("2".equals(opertype)) {
				//添加
				postparams = doAdd(mWeek,mTime).getJsonObject();
			} else {
				if ("4".equals(opertype)) {
					//删除
					postparams = doRemove().getJsonObject();
				}
			}

		}

		LogUtil.d(TAG, postparams.toString());
		// Both listeners hide the progress shown at the start, so it is cleared on success and on
		// failure.
		JsonObjectRequest req = new JsonObjectRequest(
				"http://server.example/jsonclient", postparams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						doResult(response, opertype);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						showDialogOne(AlarmActivity.this,
								getString(R.string.prompt),
								getString(R.string.set_failed_permission));
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);
	}

	/**
	 * Query body: cmd 7 with action 1, for the current child's tid and the app's cid.
	 */
	private JsonRequest doQuery() {
		JsonRequest http = new JsonRequest();
		http.put("cmd", "7");
		http.put("action", "1");
		http.put("tid", getApp().getCurChild().getTid());
		http.put("cid", getApp().getCid());
		return http;
	}

	private JsonRequest doRemove() {
		JsonRequest http = new JsonRequest();
		http.put("cmd", "7");
		http.put("action", "4");
		http.put("tid", getApp().getCurChild().getTid());
		http.put("cid", getApp().getCid());
		// delRows holds the ids of the ticked rows, joined with ";".
		http.put("clockid", this.delRows);
		return http;
	}

	private JsonRequest doAdd(String week, String time) {
		JsonRequest http = new JsonRequest();
		http.put("cmd", "7");
		http.put("action", "2");
		http.put("tid", getApp().getCurChild().getTid());
		http.put("cid", getApp().getCid());
		http.put("week", week);
		http.put("startTime", time);
		// A new alarm is always sent with clockstate "0".
		http.put("clockstate", "0");
		return http;
	}

	private void doResult(JSONObject jo, final String opertype) {
		if (opertype.equals("1")) {

			try {
				// Any code other than "0" leaves the current list as it is.
				if ("0".equals(jo.getString("code"))) {
					JSONArray ja = jo.getJSONArray("body");
					if (ja.length() > 0) {
						alarmRows = this.parseRows(ja);
						this.initList();
					} else {
						// An empty body still yields an empty list, so initList clears old rows
						// and hides the delete button.
						alarmRows = this.parseRows(null);
						this.initList();
					}
				}
			} catch (Exception ex) {
				LogUtil.d("lemi", "qry call out", ex);
			}
		} else {
			try {
				if ("0".equals(jo.getString("code"))) {
					// After an add or remove succeeds, the list is queried again instead of being
					// edited locally.
					this.fetchData("1");
				}
				if ("1020".equals(jo.getString("code"))) {
					showDialogOne(this, getString(R.string.prompt),
							getString(R.string.set_failed_permission));
				}
			} catch (Exception ex) {
				LogUtil.d("lemi", "add clock", ex);
			}
		}
	}
	
	/**
	 * The week code is looked up in "01234567" and its index picks the label, e.g. "3" gives index
	 * 3 and weeks[3]; any other value gives "".
	 */
	private String getWeekName(String week){
		String weeks[] = { "每天", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		String ch = "01234567";
		if(week!=null && ch.indexOf(week)>=0){
			return weeks[ch.indexOf(week)];
		}else{
			return "";
		}
	}

	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();

					hash.put("id", json.getString("clockid"));		
					hash.put("callid", this.getWeekName(json.getString("week")));
					hash.put("time", json.getString("startTime"));

					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "callin", ex);
				}
			}
			if (!listvalue.isEmpty()) {
				// Rows are ordered by String.compareTo on the weekday label text, not by the
				// numeric week code.
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								return object1.get("callid").compareTo(
										object2.get("callid"));
							}
						});
			}
		}

		return listvalue;

	}

	/**
	 * The tick is stored by list position so that getSelecedRows can match it to alarmRows.
	 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CheckBox cb = (CheckBox) view.findViewById(R.id.check);
			cb.toggle();
			checkstate.put(position, cb.isChecked());
		}
	}

	private final class AlarmListAdapter extends SimpleAdapter {

		private LayoutInflater inflater;
		private List<? extends Map<String, ?>> data;

		public AlarmListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
			// Each new adapter replaces checkstate with every position set to false, so ticks are
			// cleared on every reload.
			checkstate = new HashMap<Integer, Boolean>();
			int pos = 0;
			for (Map<String, ?> map : data) {
				checkstate.put(pos++, false);
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused, so every field and the tick must be set again for each position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.alarm_item, null);
			}
			setItemText(convertView, R.id.tv_week,
					(String) data.get(position).get("callid"));
			setItemText(convertView, R.id.datetime,
					(String) data.get(position).get("time"));
			setItemText(convertView, R.id.callinid,
					(String) data.get(position).get("id"));

			CheckBox cb = (CheckBox) convertView.findViewById(R.id.check);
			// The tick comes from checkstate, so a reused view shows this row's state and not the
			// state of the row it last held.
			cb.setChecked(checkstate.get(position));
			return convertView;
		}
	}

	private void initList() {
		LogUtil.d("callin", alarmRows.size() + "");
		// getView fills the row fields itself, writing callid, time and id to tv_week, datetime
		// and callinid.
		ListAdapter adapter = new AlarmListAdapter(this, alarmRows,
				R.layout.alarm_item, // ItemUI XML实现
				new String[] { "callid", "time", "id" }, // 与下面数组元素要一一对应(key字段)
				new int[] { R.id.callinid, R.id.datetime, R.id.mobile });
		listView.setAdapter(adapter);
		this.setImageButtonVisible(R.id.del,
				(alarmRows != null && !alarmRows.isEmpty()));
	}

	private void add() {
		Intent it = new Intent(this, AddClockActivity.class);
		// Request code 1 is the one onActivityResult checks for.
		startActivityForResult(it, 1);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The week and time extras are kept in fields because doAdd reads them when
					// fetchData("2") runs.
					mWeek = data.getExtras().getString("week");
					mTime = data.getExtras().getString("time");
					
					if(!checkNetState()){
						return;
					}
					this.fetchData("2");
				}
			}
		}
			LogUtil.d("clock", "onresult");
	}

	private String getSelecedRows() {
		String callid = "";
		// Positions are walked from 0 up, e.g. ticks {0:true, 1:false, 2:true} with ids a, b, c
		// give "a;c".
		for (int i = 0; checkstate != null && i < checkstate.size(); i++) {
			boolean ch = checkstate.get(i);
			if (ch) {
				if (callid.length() > 0) {
					callid += ";";
				}
				String id = alarmRows.get(i).get("id");
				callid += id;
			}
		}
		return callid;
	}

	private void bindEvent() {
		String name = this.getApp().getCurChild().getNickname();
		// The name label and its suffix are shown only when the nickname is not blank.
		if (!Util.isBlank(name)) {
			this.setItemText(R.id.alarm_name, name);
			this.setItemVisible(R.id.alarm_name_postfix, true);
		}
	}

	@Override
	public void onClick(View v) {
		// Neither button does anything unless checkNetState passes.
		if(checkNetState()){
			switch (v.getId()) {
			case R.id.del:
				String rows = this.getSelecedRows();
				// An empty string means nothing is ticked, so a prompt is shown and no request is
				// sent.
				if ("".equals(rows)) {
					this.showDialogOne(this,
							this.getString(R.string.prompt_message),
							this.getString(R.string.please_select_alarmclork_to_del));
				} else {
					this.delRows = rows;
					this.fetchData("4");
				}
				break;
			case R.id.add:
				this.add();
				break;
				default:
					break;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.more_alarmClock);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
