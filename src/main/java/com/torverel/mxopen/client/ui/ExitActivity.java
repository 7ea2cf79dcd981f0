/*
 * Finishes as soon as it is created, without setting any content view.
 */
package com.torverel.mxopen.client.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The passing screen of closeAll: it clears the screens above it and closes.
 */
public class ExitActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
