/*
 * Lists the classes of the school named by the "sid" and "sname" extras, lets the user add one,
 * and returns the chosen class. With a network, a progress dialog shows while QueryDataTask
 * fetches the classes on a background thread and hands them to the Handler, which hides the
 * progress and appends them. A class created in AddClassActivity is appended through
 * onActivityResult. Tapping a row returns result code 5 with "clid" and "clname" and goes back.
 */
package com.torverel.mxopen.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.service.ClassBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassesActivity extends LemiActivity {
	private ClassesAdapter adapter;
	private ListView listview;
	private String sid, sname;
	/**
	 * Changed only on the main thread, by the handler and onActivityResult, and read by the
	 * adapter.
	 */
	private List<ClassBean> classes = new ArrayList<ClassBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classes);
		sid = getIntent().getStringExtra("sid");
		sname = getIntent().getStringExtra("sname");
		setBackEvent();
		setAddEvent();
		setListViewEvent();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.province_listview);
		// Without a network no fetch starts and updateListView never runs, so the title stays as
		// the layout sets it.
		if (checkNetState()) {
			showProgress(this, "正在刷新数据...");
			new QueryDataTask().execute();
		}
	}

	private void setAddEvent() {
		Button add = (Button) findViewById(R.id.class_add);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClassesActivity.this, AddClassActivity.class);
				intent.putExtra("sid", sid);
				// Request code 1; the reply is matched in onActivityResult by result code only.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});
	}

	private void setListViewEvent() {
		adapter = new ClassesAdapter();
		listview = (ListView) findViewById(R.id.province_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassBean p = classes.get(position);
				Intent i = new Intent();
				i.putExtra("clid", p.getId());
				i.putExtra("clname", p.getCname());
				// Result code 5 tells the caller a class was chosen.
				setResult(5, i);
				onBackPressed();
			}
		});
	}

	/**
	 * Created during construction on the main thread, so its messages are handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Hidden first, so the progress ends even if the cast or addAll below fails.
			hideProgress();
			super.handleMessage(msg);
			try {
				// Appends instead of replacing, so a class added while the fetch ran is kept; the
				// unchecked cast relies on QueryDataTask putting a List<ClassBean> in obj.
				classes.addAll((List<ClassBean>) msg.obj);
				updateListView();
			} catch (Exception e) {
				LogUtil.d("lemi", "classes", e);
			}
		}
	};

	/**
	 * 重新初始化界面
	 */
	private void updateListView() {
		// Shows the "add a class to" prompt and hides the list when empty; otherwise shows the
		// list again, which is needed after an earlier empty fetch hid it.
		if (classes.isEmpty()) {
			setItemText(R.id.classes_title, getString(R.string.please_add_class_to) + sname);
			listview.setVisibility(View.GONE);
		} else {
			setItemText(R.id.classes_title, getString(R.string.please_select_class));
			listview.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Backing out of AddClassActivity changes nothing, and data may be null in that case.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// 新增班级返回
		if (1 == resultCode) {
			// Reached only for result code 1, which carries the new class's "cid" and "cname";
			// requestCode is not checked.
			String cid = data.getStringExtra("cid");
			String cname = data.getStringExtra("cname");
			LogUtil.d("lemi", cid + ":" + cname);
			ClassBean c = new ClassBean(cid, cname);
			classes.add(c);
			updateListView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class QueryDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// handed to the list on the main thread, beside a class added meanwhile
				Message mess = handler.obtainMessage();
				mess.what = 1;
				// The network call runs on this background thread with tid "0".
				mess.obj = getClasses("0", sid);
				// Sent even after a failed fetch, because getClasses then returns an empty list,
				// which leads to the "add a class" title.
				handler.sendMessage(mess);
			} catch (Exception e) {
				LogUtil.d("callout", "send", e);
			}
			return null;
		}
	}

	class ClassesAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return classes.size();
		}

		@Override
		public Object getItem(int position) {
			return classes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassBean p = classes.get(position);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.address_item, null);
			TextView name = (TextView) view.findViewById(R.id.address_name);
			name.setText(p.getCname());
			return view;
		}
	}

	/**
	 * Fills and returns a new local list, not the field. It stays empty when the send throws, the
	 * reply is blank, or the code is nonzero (code 3 gives no rows). A parse error keeps the rows
	 * read before it.
	 */
	private List<ClassBean> getClasses(String tid, String sid) {
		List<ClassBean> classes = new ArrayList<ClassBean>();
		JsonRequest req = new JsonRequest();
		req.put("cmd", "25");
		req.put("action", "1");
		req.put("tid", tid);
		req.put("cid", getApp().getCid());
		req.put("sid", sid);
		String content = null;
		try {
			content = sendRequestToServer(this, req);
		} catch (Exception e) {
			LogUtil.d("lemi", "doquery", e);
		}
		// 有返回内容
		if (!Util.isBlank(content)) {
			try {
				JSONObject json = new JSONObject(content);
				int code = json.getInt("code");
				// 查询成功
				if (code == 0) {
					// "body" must be a JSON array of class objects, each parsed by the ClassBean
					// constructor.
					JSONArray os = json.getJSONArray("body");
					for (int i = 0; i < os.length(); i++) {
						JSONObject o = os.getJSONObject(i);
						classes.add(new ClassBean(o));
					}
				}
			} catch (JSONException e) {
				LogUtil.d("mx", e);
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}
		}
		return classes;
	}
}
