/*
 * Shows a picker list of top-level regions read from the local database and returns the chosen one
 * to the caller. onCreate attaches an empty adapter first, then starts QueryDataTask, which reads
 * the rows with parent id "0" off the main thread and turns each City into a ProvinceBean. On the
 * main thread those beans are appended to the shared provinces list and the list is refreshed. A
 * tap sends back that row's id and name with result code 1 and closes the screen.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.db.DBManager;
import com.norneren.client.service.City;
import com.norneren.client.service.ProvinceBean;
import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.R;

import java.util.ArrayList;
import java.util.List;

public class ProvinceActivity extends LemiActivity {

	private ListView listview;
	private ProvinceAdapter adapter;
	
	/**
	 * Backing list shared by the adapter and the click handler. It is only changed on the main
	 * thread in onPostExecute, so a row position always indexes it directly.
	 */
	private List<ProvinceBean> provinces=new ArrayList<ProvinceBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province);
		
		setBackEvent();
		setListViewEvent();
		
		new QueryDataTask().execute();
		
	}
	
	private void setListViewEvent(){
		adapter=new ProvinceAdapter();
		listview=(ListView) findViewById(R.id.province_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				ProvinceBean p=provinces.get(position);
				Intent i=new Intent();
				i.putExtra("pid", p.getId());
				i.putExtra("pname", p.getPname());
				// The caller must test for result code 1, not Activity.RESULT_OK.
				setResult(1, i);
				onBackPressed();
			}});
	}
	
	private void updateListView(){
		// An empty result, including one left by a failed query, hides the list instead of showing
		// no rows.
		if(provinces.isEmpty()){
			listview.setVisibility(View.GONE);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	class ProvinceAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		
		@Override
		public int getCount() {
			return provinces.size();
		}

		@Override
		public Object getItem(int position) {
			return provinces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProvinceBean p=provinces.get(position);
			inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh address_item row and fills only its name.
			View view=inflater.inflate(R.layout.address_item, null);
			
			TextView name=(TextView) view.findViewById(R.id.address_name);
			name.setText(p.getPname());
			
			return view;
		}
		
	}
	
	class QueryDataTask extends AsyncTask<Void,Void,Void>{
		// filled in the background, handed to the list on the main thread
		private final List<ProvinceBean> found = new ArrayList<ProvinceBean>();

		@Override
		protected Void doInBackground(Void... params) {
			try{
				DBManager db=new DBManager(ProvinceActivity.this);
				// Parent id "0" selects the top-level entries.
				List<City> cities=db.queryCityByPid("0");
				db.closeDB();
				for(City c : cities){
					ProvinceBean p=new ProvinceBean();
					p.setId(c.getId());
					p.setPname(c.getFname());
					found.add(p);
				}
			}catch(Exception ex){
				// On failure, found keeps whatever was added before the exception, and
				// onPostExecute still shows it.
				LogUtil.d("province", "query db", ex);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			provinces.addAll(found);
			updateListView();
		}
		
	}
}
