/*
 * Checks the typed number and hands it back to the calling list screen; an invalid entry only
 * shows a toast and leaves the screen open.
 */
package com.torverel.mxopen.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;

/**
 * Takes a number allowed to call the card, and returns it with result code 1 as "newMobile".
 */
public class AddCallinActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcallin);
		setBackEvent();
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = getItemText(R.id.et_mobile);
				// A value rejected by Util.isNumber, such as "12a45", returns before setResult, so
				// this tap gives the caller no result.
				if (!Util.isNumber(mobile)) {
					showToast(AddCallinActivity.this, getString(R.string.please_enter_right_number));
					return;
				}
				Intent data = new Intent();
				data.putExtra("newMobile", mobile);
				setResult(1, data);
				finish();
			}
		});
	}
}
