/*
 * Pages sit in a ViewFlipper; each press of the next button flips forward until the last page,
 * where it opens the login instead.
 */
package com.jfeinstein.jazzyviewpager;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.LemiActivity;
import com.torverel.mxopen.client.ui.LoginActivity;

/**
 * The guide of the first run: a few pages, then the login.
 */
public class LemeMainGuideActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		final ViewFlipper pages = (ViewFlipper) findViewById(R.id.guide_pages);
		findViewById(R.id.guide_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With three pages, indices 0 and 1 flip on; at index 2 the press goes to login.
				if (pages.getDisplayedChild() < pages.getChildCount() - 1) {
					pages.showNext();
				} else {
					startNewActivity(LemeMainGuideActivity.this, LoginActivity.class);
				}
			}
		});
	}
}
