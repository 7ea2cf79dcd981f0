package com.handmark.pulltorefresh.library;

import android.graphics.Typeface;

/**
 * Replacement for the pull-to-refresh library's loading labels: what the pull indicator says.
 */
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setTextTypeface(Typeface tf);
}
