/*
 * Feeds a list view one row per ChildBean, showing the nickname and a photo loaded by
 * Util.showNetImage from the child's tid. The list is kept by reference, so a caller that changes
 * it must call notifyDataSetChanged for the rows to follow, and positions serve as item ids.
 */
package com.torverel.mxopen.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.service.ChildBean;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;

import java.util.List;

/**
 * 孩子绑定左侧菜单
 * 
 */
public class ChildAdapter extends BaseAdapter {

	private Context context;
	private List<ChildBean> listChild;
	private LayoutInflater inflater;
	private LemiApp lemiApp;
	
	/**
	 * inflater is not set here but on each getView call.
	 */
	public ChildAdapter(Context context, List<ChildBean> listChild,LemiApp lemiApp) {
		this.context = context;
		this.listChild = listChild;
		this.lemiApp = lemiApp;
	}

	@Override
	public int getCount() {
		return listChild.size();
	}

	@Override
	public Object getItem(int position) {
		return listChild.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildBean p = listChild.get(position);
		// Each call inflates a new row and ignores convertView, so rows are never reused while
		// scrolling.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.child, null);

		TextView child_name = (TextView) view.findViewById(R.id.child_name);
		ImageView child_photo = (ImageView) view.findViewById(R.id.child_photo);

		child_name.setText(p.getNickname());
		Util.showNetImage(child_photo, p.getTid(),lemiApp);
		
		return view;
	}
}
