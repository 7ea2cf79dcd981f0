package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * Replacement for the pull-to-refresh library: a view with a label above and below it; pulling
 * it down at its top or up at its end tells the listener, which calls onRefreshComplete when done.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final Labels mHeader;
	private final Labels mFooter;
	private OnRefreshListener2<T> mListener;
	private final int mTouchSlop;
	private float mStartY;
	private int mPull;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new Labels(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		mFooter = new Labels(context);
		addView(mHeader.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final Labels start = includeStart ? mHeader : null;
		final Labels end = includeEnd ? mFooter : null;
		return new ILoadingLayout() {
			private void each(Consumer<Labels> action) {
				if (start != null) {
					action.accept(start);
				}
				if (end != null) {
					action.accept(end);
				}
			}

			public void setLastUpdatedLabel(CharSequence label) {
				each(l -> l.lastUpdated = label);
			}

			public void setPullLabel(CharSequence label) {
				each(l -> {
					l.pull = label;
					l.show(label);
				});
			}

			public void setRefreshingLabel(CharSequence label) {
				each(l -> l.refreshing = label);
			}

			public void setReleaseLabel(CharSequence label) {
				each(l -> l.release = label);
			}

			public void setTextTypeface(Typeface tf) {
				each(l -> l.view.setTypeface(tf));
			}
		};
	}

	/**
	 * Only puts each pull label back, and both labels stay in view, while the library scrolls its
	 * header or footer back out of sight.
	 */
	public void onRefreshComplete() {
		mHeader.show(mHeader.pull);
		mFooter.show(mFooter.pull);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
			mPull = 0;
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && pullDirection(ev) != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			pullDirection(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (pullDirection(ev) != 0 && mListener != null) {
				Labels labels = mPull > 0 ? mHeader : mFooter;
				labels.show(labels.refreshing);
				if (mPull > 0) {
					mListener.onPullDownToRefresh(this);
				} else {
					mListener.onPullUpToRefresh(this);
				}
			}
			mPull = 0;
			break;
		default:
			break;
		}
		return true;
	}

	/** 1 for a pull down at the top, -1 for a pull up at the end, 0 otherwise. */
	private int pullDirection(MotionEvent ev) {
		float dy = ev.getY() - mStartY;
		// A pull counts once it passes the touch slop here, while the library waits for a longer
		// pull and moves the view with the finger.
		if (dy > mTouchSlop && isReadyForPullStart()) {
			mPull = 1;
			mHeader.show(mHeader.release);
		} else if (dy < -mTouchSlop && isReadyForPullEnd()) {
			mPull = -1;
			mFooter.show(mFooter.release);
		}
		return mPull;
	}

	private static final class Labels {
		final TextView view;
		CharSequence pull = "";
		CharSequence refreshing = "";
		CharSequence release = "";
		CharSequence lastUpdated;

		Labels(Context context) {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setPadding(0, 8, 0, 8);
		}

		void show(CharSequence label) {
			view.setText(lastUpdated == null ? label : label + "  " + lastUpdated);
		}
	}
}
