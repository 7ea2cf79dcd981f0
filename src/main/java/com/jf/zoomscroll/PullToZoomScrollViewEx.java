/*
 * Zooming works only after setHeaderLayoutParams; until then every touch goes to the plain
 * ScrollView. The header's rest height comes from those params and is restored on release.
 */
package com.jf.zoomscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view whose header, the first view of its content, grows while the page is pulled down
 * at its top and springs back on release.
 */
public class PullToZoomScrollViewEx extends ScrollView {
	private LinearLayout.LayoutParams mHeaderParams;
	private int mHeaderHeight;
	private float mStartY = -1;

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View header() {
		// Requires the scroll view's single child to be a ViewGroup whose first child is the
		// header.
		return ((ViewGroup) getChildAt(0)).getChildAt(0);
	}

	public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
		mHeaderParams = params;
		// The rest height is taken here, so later changes to the params elsewhere do not change
		// it.
		mHeaderHeight = params.height;
		header().setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderParams != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() == 0) {
					if (mStartY < 0) {
						// The start is taken on the first move at the top, not on ACTION_DOWN, so
						// a pull that began lower counts from where the page reached its top.
						mStartY = ev.getY();
					}
					float pull = ev.getY() - mStartY;
					if (pull > 0) {
						// The header grows by half the pull: a 100-pixel pull adds 50 pixels;
						// returning true keeps ScrollView from scrolling on this move.
						mHeaderParams.height = mHeaderHeight + (int) (pull / 2);
						header().setLayoutParams(mHeaderParams);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				// The height is reset at once, without animation.
				mHeaderParams.height = mHeaderHeight;
				header().setLayoutParams(mHeaderParams);
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
