/*
 * Subclasses supply convert to fill a row; getView gets the row's ViewHolder, passes it the item
 * at that position and returns the row view. The data is a list of maps that bindData can swap
 * out, redrawing the list.
 */
package com.jf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * An adapter of rows inflated from one layout: subclasses fill each row through its ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<? extends Map<String, ?>> mDatas;
	private final int mItemLayoutId;

	public CommonAdapter(Context context, List<? extends Map<String, ?>> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	public void bindData(List<? extends Map<String, ?>> datas) {
		this.mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows nothing rather than failing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position) {
		// Unchecked cast: T must match the map type actually held in the list, or callers of
		// getItem get a ClassCastException.
		return (T) mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change when bindData replaces or reorders rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);

	/**
	 * Not called by this class; subclasses and their callers decide when it runs.
	 */
	public abstract void onItemClick(int rId, T data);
}
