/*
 * Shows the current child's list of week and time entries from the server, lets the user add one
 * through AddClassmodeActivity, and deletes the checked ones. Every server call goes through
 * fetchData with an operation code ("1" query, "2" add, "4" remove), which builds a JsonRequest,
 * posts it with Volley and passes the reply to doResult. A successful add or remove triggers a
 * fresh query, which rebuilds the adapter and resets the check states. mWeek/mTime and delRows
 * carry values from onActivityResult and onClick into the request builders, so they must be set
 * before fetchData("2") or fetchData("4").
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

public class ClassmodeActivity extends LemiActivity implements View.OnClickListener {
	private String TAG = ClassmodeActivity.class.getSimpleName();

	/**
	 * Maps list position to checked flag; replaced with all-false entries whenever a
	 * ClassmodeListAdapter is built, then updated by item clicks.
	 */
	private Map<Integer, Boolean> checkstate; // 记录checkbox状态
	/**
	 * Rows from the last successful query, each with keys "id", "callid" (week label) and "time",
	 * sorted by "callid".
	 */
	public List<HashMap<String, String>> classmodeRows;
	/**
	 * Ids joined with ";", set in onClick just before the remove request reads it.
	 */
	private String delRows;
	private ListView listView;
	/**
	 * Values returned by AddClassmodeActivity, read by doAdd when the add request is built.
	 */
	private String mWeek, mTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classmode);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new ItemClickListener());
		View footerLayout = LayoutInflater.from(this).inflate(R.layout.comm_footer_add, null);
		footerLayout.findViewById(R.id.add).setOnClickListener(this);
		// The footer is added before any adapter is set, which list views on older platform
		// versions require.
		listView.addFooterView(footerLayout);

		findViewById(R.id.del).setOnClickListener(this);
		setName();
		setBackEvent();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.listview);
		// Without network no query is sent, so no adapter is set and checkstate stays null.
		if (checkNetState()) {
			fetchData("1");
		}
	}

	/**
	 * The operation code selects which builder produces the request body and is captured so the
	 * reply is handled for the same operation.
	 */
	private void fetchData(final String opertype) {
		showProgress(true);

		JSONObject request = null;
		if ("1".equals(opertype)) {
			request = doQuery().getJsonObject();
		} else if ("2".equals(opertype)) {
			request = doAdd(mWeek, mTime).getJsonObject();
		} else if ("4".equals(opertype)) {
			request = doRemove().getJsonObject();
		}
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.app.example/jsonclient",
				request,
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
				// On a network error only the progress indicator is cleared; the list stays as it
				// was.
				showProgress(false);
				LogUtil.d(TAG, error);
			}
		});

		// The request runs asynchronously; Volley delivers both callbacks on the main thread, so
		// they may touch views.
		getApp().addToRequestQueue(req);
	}

	private void setName() {
		String name = getApp().getCurChild().getNickname();
		if (!Util.isBlank(name)) {
			setItemText(R.id.classmode_name, name);
		}
	}

	/**
	 * Command "5" with action "1" asks for the entries of the current child, identified by tid
	 * together with the app's cid.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "5");
		req.put("action", "1");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		return req;
	}

	/**
	 * Same command with action "4"; classid carries the ";"-joined ids, e.g. "7;9".
	 */
	private JsonRequest doRemove() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "5");
		req.put("action", "4");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		req.put("classid", delRows);
		return req;
	}

	/**
	 * Same command with action "2"; sends the week code and time that AddClassmodeActivity
	 * returned.
	 */
	private JsonRequest doAdd(String weekTime, String dayTime) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "5");
		req.put("action", "2");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		req.put("weekTime", weekTime);
		req.put("dayTime", dayTime);
		return req;
	}

	/**
	 * For a query, code "0" replaces classmodeRows and rebuilds the list; an empty body still
	 * yields an empty list, so the adapter and delete button are refreshed. Other query codes
	 * change nothing. For add or remove, "0" re-queries and "1015" shows a permission prompt.
	 */
	private void doResult(JSONObject jo, String opertype) {
		if (opertype.equals("1")) {
			try {
				if ("0".equals(jo.getString("code"))) {
					JSONArray ja = jo.getJSONArray("body");
					if (ja.length() > 0) {
						classmodeRows = parseRows(ja);
						initList();
					} else {
						classmodeRows = parseRows(null);
						initList();
					}
				}
			} catch (Exception ex) {
				LogUtil.d("lemi", "qry call out", ex);
			}
		} else {
			try {
				if ("0".equals(jo.getString("code"))) {
					fetchData("1");
				}
				if ("1015".equals(jo.getString("code"))) {
					showDialogOne(ClassmodeActivity.this, getString(R.string.prompt),
							getString(R.string.set_failed_permission));
				}
			} catch (Exception ex) {
				LogUtil.d("lemi", "add clock", ex);
			}
		}
	}

	/**
	 * Returns an empty list for null. Each object maps classid, weekTime and dayTime to "id",
	 * "callid" and "time"; an object missing one of these is logged and skipped while the rest are
	 * kept.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null) {

			for (int i = 0; i < ja.length(); i++) {
				try {

					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("classid"));
					String callid = getWeekName(json.getString("weekTime"));
					hash.put("callid", callid);
					hash.put("time", json.getString("dayTime"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "callin", ex);
				}
			}
			if (!listvalue.isEmpty()) {
				// Sorting compares the week label strings, so the order follows the labels' text,
				// not weekday order; "callid" is never null because getWeekName falls back to "".
				Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
					public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
						return object1.get("callid").compareTo(object2.get("callid"));
					}
				});
			}
			LogUtil.d("qqt", listvalue.toString());
			return listvalue;
		}
		return listvalue;
	}

	/**
	 * Maps a week code to a label via its position in "123": "2" has index 1, plus 1 gives
	 * aWeek[2], the Saturday label. Codes not found give "". Because indexOf matches substrings,
	 * "23" also finds index 1.
	 */
	private String getWeekName(String weekid) {
		String callid = "";
		String[] aWeek = {"", getString(R.string.addcallin_montofri), getString(R.string.week_sat), getString(R.string.week_sun)};
		if (weekid != null && "123".indexOf(weekid) >= 0) {
			callid = aWeek["123".indexOf(weekid) + 1];
		}
		return callid;
	}

	/**
	 * A new adapter is built on each refresh, which resets every check state; the delete button is
	 * shown only when rows exist.
	 */
	private void initList() {
		LogUtil.d("callin", classmodeRows.size() + "");
		ListAdapter adapter = new ClassmodeListAdapter(this,
				classmodeRows,// 数据源
				R.layout.classmode_item,// ListItem的XML布局实现
				new String[]{"callid", "time", "id"},
				new int[]{R.id.callinid, R.id.datetime, R.id.mobile});
		listView.setAdapter(adapter);        //为ListView绑定适配器
		setImageButtonVisible(R.id.del, classmodeRows != null && !classmodeRows.isEmpty());
	}

	/**
	 * Request code 1 is the one onActivityResult matches before sending the add request.
	 */
	private void add() {
		Intent it = new Intent(this, AddClassmodeActivity.class);
		startActivityForResult(it, 1);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty result sends nothing.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			mWeek = data.getExtras().getString("week");
			mTime = data.getExtras().getString("time");
			fetchData("2");
		}
		LogUtil.d("clock", "onresult");
	}

	//获取选中的行
	private String getSelecedRows() {
		// Joins the ids of checked rows with ";", e.g. rows 0 and 2 with ids 7 and 9 give "7;9".
		// Returns "" when nothing is checked. It relies on checkstate positions matching
		// classmodeRows indices, since both come from the same list.
		String callid = "";
		// With no adapter built yet, checkstate is null and the result is "".
		for (int i = 0; checkstate != null && i < checkstate.size(); i++) {
			boolean checked = checkstate.get(i);
			if (checked) {
				if (callid.length() > 0) {
					callid += ";";
				}
				String id = classmodeRows.get(i).get("id");
				callid += id;
			}
		}
		return callid;
	}

	/**
	 * Toggles the tapped row's checkbox and records its state by position.
	 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// 选中后checkBox状态变化
			CheckBox cb = (CheckBox) view.findViewById(R.id.check);
			cb.toggle();
			// Stored by position so getView can restore the right state when a row view is
			// recycled.
			checkstate.put(position, cb.isChecked());
		}
	}

	/**
	 * Binds rows with its own getView; its constructor resets the activity's checkstate with one
	 * false entry per row.
	 */
	private final class ClassmodeListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;
		private List<? extends Map<String, ?>> data;

		public ClassmodeListAdapter(Context context,
									  List<? extends Map<String, ?>> data, int resource, String[] from,
									  int[] to) {
			super(context, data, resource, from, to);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
			checkstate = new HashMap<Integer, Boolean>();
			int i = 0;
			for (Map<String, ?> map : data) {
				checkstate.put(i++, false);
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused and only refilled; inflating happens only when none is
			// passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.classmode_item, null);
			}
			// 从当前Item取出textview
			setItemText(convertView, R.id.tv_week, (String) data.get(position).get("callid"));
			// 从当前Item取出textview
			setItemText(convertView, R.id.datetime, (String) data.get(position).get("time"));
			// 从当前Item取出textview
			setItemText(convertView, R.id.callinid, (String) data.get(position).get("id"));
			// 从当前Item取出checkbox
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.check);
			// Must be set every time, since a recycled view may still show another row's check
			// state.
			cb.setChecked(checkstate.get(position));

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons do nothing when the network check fails.
		if (checkNetState()) {
			switch (v.getId()) {
				case R.id.add:
					add();
					break;
				case R.id.del:
					String rows = getSelecedRows();
					// An empty selection shows a prompt instead of sending a remove request.
					if ("".equals(rows)) {
						showDialogOne(ClassmodeActivity.this,
								getString(R.string.prompt_message),
								getString(R.string.please_select_work_time_to_del));
					} else {
						// Set first because doRemove reads delRows while fetchData builds the
						// request.
						delRows = rows;
						fetchData("4");
					}
					break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls are paired with the ones in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.more_workMode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
