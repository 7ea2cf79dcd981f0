/*
 * Lists the cities whose parent id matches the "pid" extra and returns the chosen one to the
 * caller. A background task reads the cities through DBManager, copies each into a CityBean, and
 * adds them to the shared list on the main thread before refreshing the view. Tapping a row
 * returns result code 2 with "cid" and "cname" extras, then closes with a left-to-right animation.
 */
package com.torverel.mxopen.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.db.DBManager;
import com.norneren.client.service.City;
import com.norneren.client.service.CityBean;
import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.R;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends LemiActivity {
	private CityAdapter adapter;
	private ListView listview;
	private String pid;
	/**
	 * Touched only on the main thread: filled in onPostExecute and read by the adapter and the
	 * click listener.
	 */
	private List<CityBean> cities = new ArrayList<CityBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		pid = getIntent().getStringExtra("pid");
		setBackEvent();
		setListViewEvent();
		new QueryDataTask().execute();
	}

	private void setListViewEvent() {
		adapter = new CityAdapter();
		listview = (ListView) findViewById(R.id.province_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CityBean c = cities.get(position);
				Intent i = new Intent();
				i.putExtra("cid", c.getId());
				i.putExtra("cname", c.getCname());
				// The caller tells this result apart by the fixed code 2.
				setResult(2, i);
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
	}
	/**
	 * 重新初始化界面
	 */
	private void updateListView() {
		// An empty result hides the list with no message; otherwise the adapter is told to redraw.
		if (cities.isEmpty()) {
			listview.setVisibility(View.GONE);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	class QueryDataTask extends AsyncTask<Void, Void, Void> {
		// filled in the background, handed to the list on the main thread
		private final List<CityBean> found = new ArrayList<CityBean>();
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// An exception stops the copying and is only logged; rows already copied are still
				// shown.
				DBManager db = new DBManager(CityActivity.this);
				List<City> city = db.queryCityByPid(pid);
				for (City c : city) {
					CityBean cb = new CityBean();
					cb.setId(c.getId());
					// The display name comes from the City's getFname.
					cb.setCname(c.getFname());
					found.add(cb);
				}
				db.closeDB();
			} catch (Exception e) {
				LogUtil.d("City", "query db", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			// update ui
			cities.addAll(found);
			updateListView();
		}
	}
	class CityAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityBean p = cities.get(position);
			// Inflates a new row on every call, as the other adapters here do.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.address_item, null);
			TextView name = (TextView) view.findViewById(R.id.address_name);
			name.setText(p.getCname());
			return view;
		}
	}
}
