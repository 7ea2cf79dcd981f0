/*
 * The header and footer are plain text rows added in the constructor, and their text tracks the
 * state. A pull is measured from ACTION_DOWN to ACTION_UP, and a refresh fires once until
 * stopRefresh clears the flag. Load-more fires on each footer click, and the footer shows only
 * after setPullLoadEnable(true).
 */
package com.jf.component.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torverel.mxopen.client.R;

/**
 * A list that refreshes when pulled down from its top and loads more from its footer. The header
 * row counts as position 0, so callers shift item positions by one.
 */
public class XListView extends ListView {
	/** Distance in pixels that a pull must pass to refresh. */
	private static final int PULL_DISTANCE = 60;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	/**
	 * Added as not selectable, so tapping it does nothing.
	 */
	private final TextView mHeader;
	private final TextView mFooter;
	/**
	 * -1 means no ACTION_DOWN has been seen since the last ACTION_UP.
	 */
	private float mDownY = -1;
	/**
	 * Set when onRefresh fires and cleared only by stopRefresh, so callers must call it or no
	 * later pull refreshes.
	 */
	private boolean mRefreshing;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new TextView(context);
		mHeader.setPadding(0, 8, 0, 8);
		mHeader.setGravity(android.view.Gravity.CENTER);
		mHeader.setText(R.string.xlistview_header_hint_normal);
		addHeaderView(mHeader, null, false);
		mFooter = new TextView(context);
		mFooter.setPadding(0, 16, 0, 16);
		mFooter.setGravity(android.view.Gravity.CENTER);
		mFooter.setText(R.string.xlistview_footer_hint_normal);
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Each click calls onLoadMore; stopLoadMore only resets the text.
					mFooter.setText(R.string.xlistview_footer_hint_loading);
					mListener.onLoadMore();
				}
			}
		});
		addFooterView(mFooter, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeader.setText(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		mFooter.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		// Replaces the header's whole text, including any loading text, with the label plus the
		// given time.
		mHeader.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at y=100 and up at y=170 is a 70-pixel pull, over 60, so it refreshes
			// if the list is at its top, no refresh is running and a listener is set.
			if (mDownY >= 0 && ev.getY() - mDownY > PULL_DISTANCE && getFirstVisiblePosition() == 0
					&& !mRefreshing && mListener != null) {
				mRefreshing = true;
				mHeader.setText(R.string.xlistview_header_hint_loading);
				mListener.onRefresh();
			}
			mDownY = -1;
			break;
		default:
			break;
		}
		// The event always goes on to ListView, so scrolling and clicks work as usual.
		return super.onTouchEvent(ev);
	}
}
