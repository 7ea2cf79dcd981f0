/*
 * Static IMEI help screen that inflates its layout, wires the back button and attaches gesture
 * handling to the parent frame, the inner layout and the scroll view.
 */
package com.torverel.mxopen.client.ui;

import android.os.Bundle;

import com.torverel.mxopen.client.R;

/**
 * @Description:IMEI帮助
 * @file IMEIHelpActivity.java
 */
public class IMEIHelpActivity extends LemiActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imeihelp);
		setBackEvent();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.rl);
		setGuestureEvent(this, R.id.sv);
	}
}
