/*
 * One button reads the picker and returns its date as the result; leaving by back returns no data.
 */
package com.jf.component.calender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.torverel.mxopen.client.R;

import java.util.Locale;

/**
 * Date picker: OK returns the picked date as extra "date" (yyyy-MM-dd).
 */
public class MxCalender extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calender);
		final DatePicker picker = (DatePicker) findViewById(R.id.calender_picker);
		findViewById(R.id.calender_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// getMonth is zero-based, so month index 0 becomes "01"; Locale.US keeps the
				// digits ASCII whatever the device language.
				data.putExtra("date", String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(),
						picker.getMonth() + 1, picker.getDayOfMonth()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
