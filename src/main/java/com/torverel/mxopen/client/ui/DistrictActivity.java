/*
 * Lists the districts of one city, read from the local database off the main thread, and hands the
 * tapped one back to the calling screen. The city id arrives as the "cid" extra. QueryDataTask
 * asks for the cities whose parent is that id and copies each into a DistrictBean. onPostExecute
 * then appends them to the shared districts list that ProvinceAdapter reads, and a tap returns
 * "did" and "dname" with result code 3.
 */
package com.torverel.mxopen.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.db.DBManager;
import com.norneren.client.service.City;
import com.norneren.client.service.DistrictBean;
import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地市区县选择页面
 *
 */
public class DistrictActivity extends LemiActivity {
	
	private ListView listview;
    private ProvinceAdapter adapter;
    /**
     * Shared by the adapter and the click handler. It is only written on the main thread, in
     * onPostExecute, so the adapter never sees a half-filled list.
     */
    private List<DistrictBean> districts = new ArrayList<DistrictBean>();
    
    private String cid; //城市id
    
    @Override
    public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.district);
		
		// Null if the caller sent no "cid"; it is passed unchanged to queryCityByPid.
		cid = getIntent().getStringExtra("cid");
		
		setBackEvent();
		setListViewEvent();
		
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.province_listview);
		
		// Started after setListViewEvent so that adapter and listview already exist when
		// onPostExecute calls updateListView.
		new QueryDataTask().execute();
    }

	
	/**
	 * 列表初始化及点击选择区县事件
	 */
	private void setListViewEvent() {
		adapter = new ProvinceAdapter();
        listview = (ListView)this.findViewById(R.id.province_listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position indexes districts directly, in the same order getItem uses.
				DistrictBean d = districts.get(position);
				Intent i = new Intent();
				i.putExtra("did", d.getId());
				i.putExtra("dname", d.getDname());
				
				setResult(3, i);
				onBackPressed();
			}
		});
	}
	
	private void updateListView() {
		// An empty result, including one left by a failed query, hides the list rather than
		// showing it empty.
		if (districts.isEmpty()) {
			listview.setVisibility(View.GONE);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	 class ProvinceAdapter extends BaseAdapter {
		 private LayoutInflater inflater;

		@Override
		public int getCount() {

			return districts.size();
		}

		@Override
		public Object getItem(int position) {

			return districts.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			DistrictBean p = districts.get(position);
			
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.address_item, null);
            TextView name = (TextView) view.findViewById(R.id.address_name);
            name.setText(p.getDname());
            
            return view;
		}

	}
	 
    class QueryDataTask extends AsyncTask<Void,Void,Void> {
		// filled in the background, handed to the list on the main thread
		private final List<DistrictBean> found = new ArrayList<DistrictBean>();

		@Override

		protected Void doInBackground(Void... params) {
			try {
				DBManager db = new DBManager(DistrictActivity.this);
				List<City> city = db.queryCityByPid(cid);
				for (City c : city) {
					
					DistrictBean cb = new DistrictBean();
					cb.setId(c.getId());
					cb.setDname(c.getFname());
					
					found.add(cb);
				}
				
				db.closeDB();
			} catch (Exception ex) {
				// Failures are only logged; whatever found holds, even nothing, still reaches
				// onPostExecute.
				LogUtil.d("City", "query db", ex);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			districts.addAll(found);
			updateListView();
		}
    	
    }
}
