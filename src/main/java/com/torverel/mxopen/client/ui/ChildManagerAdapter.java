/*
 * Feeds the child-management list one row per ChildDetailBean, filling name, student number,
 * class, school, address and valid date, plus a photo from the child's tid.
 */
package com.torverel.mxopen.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.service.ChildDetailBean;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private, so only code in this package can create it.
 */
class ChildManagerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The empty list is replaced by the constructor argument, which is kept by reference; a null
	 * argument makes getCount throw.
	 */
	private List<ChildDetailBean> childDetails = new ArrayList<ChildDetailBean>();
	private LayoutInflater inflater;
	private LemiApp lemiApp;
	

	public ChildManagerAdapter(Context context, List<ChildDetailBean> childDetails,LemiApp lemiApp) {
		this.context = context;
		this.childDetails = childDetails;
		this.lemiApp = lemiApp;
	}
	@Override
	public int getCount() {
		return childDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return childDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildDetailBean child = childDetails.get(position);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is ignored.
		View view = inflater.inflate(R.layout.manage_item, null);
		TextView manage_name = (TextView) view.findViewById(R.id.manage_name);
		TextView manager_number = (TextView) view.findViewById(R.id.manage_number);
		TextView manage_class = (TextView) view.findViewById(R.id.manage_class);
		TextView manage_school = (TextView) view.findViewById(R.id.manage_school);
		TextView manage_address = (TextView) view.findViewById(R.id.manage_address);
		TextView manage_available = (TextView) view.findViewById(R.id.manage_available);
		manage_name.setText(child.getStuName());
		manager_number.setText(child.getStuNo());
		manage_class.setText(child.getStuclass());
		manage_school.setText(child.getSchool());
		manage_address.setText(child.getAddress());
		manage_available.setText(child.getValiddate());
		ImageView iv = (ImageView) view.findViewById(R.id.manager_photo);
		// The photo is looked up by tid through the app passed in, as in ChildAdapter.
		Util.showNetImage(iv,child.getTid(),lemiApp);
		return view;
	}

	
}
