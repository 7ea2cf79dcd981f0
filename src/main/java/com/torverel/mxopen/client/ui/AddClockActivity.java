/*
 * Collects an alarm: one time of day picked in a 24-hour TimePickerDialog and a repeat day chosen
 * from an eight-entry list. Clicking the time field posts a message to a Handler that opens the
 * managed picker dialog, whose listener stores the hour and minute and redraws the field. Saving
 * returns the field text and the day code to the caller as a result Intent without any check, then
 * leaves via onBackPressed.
 */
package com.torverel.mxopen.client.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norneren.client.util.UmengEventKey;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class AddClockActivity extends LemiActivity {
	private int mHour;
	private int mMinute;
	private TextView showTime = null;

	private final static int TIME_DIALOG_ID = 3;

	/**
	 * weeks is filled from weekResIds position by position, so the two arrays must keep the same
	 * length and order; a list position is also the day code.
	 */
	private String[] weeks = new String[8];
	private int[] weekResIds = {R.string.addclock_everyday, R.string.week_mon, R.string.week_tue,
			R.string.week_wed, R.string.week_thur, R.string.week_fri, R.string.week_sat, R.string.week_sun};
	private String dayOfweek = "0";//"0"每天，"1"周一，。。。。。。，"7"周日

	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				AddClockActivity.this.showDialog(TIME_DIALOG_ID);
			}
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addclock);
		setAddEvent();
		setBackEvent();
		initializeViews();
		Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		setTimeOfDay();
		setWeekEvent();
		setGuestureEvent(this, R.id.parentframe);
	}

	private void setWeekEvent() {
		TextView et_week = (TextView) findViewById(R.id.et_week);
		et_week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectWeek();
			}
		});
	}

	/**
	 * Labels are reloaded from resources on every open, and the list always starts with the first
	 * entry checked regardless of the current choice.
	 */
	private void selectWeek() {
		for (int i=0; i<weeks.length; i++) {
			weeks[i] = getString(weekResIds[i]);
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.date)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(weeks, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								setItemText(R.id.et_week, weeks[which]);
								// The position is stored as is, so picking Wednesday (which = 3)
								// stores "3".
								dayOfweek = String.valueOf(which); 
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 初始化视图
	 */
	private void initializeViews() {
		showTime = (TextView) this.findViewById(R.id.et_time);
		showTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				dateandtimeHandler.sendMessage(msg);
			}
		});
	}

	private void setTimeOfDay() {
		Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		updateTimeDisplay();
	}

	/**
	 * Zero-pads each part, so 7:03 shows "07:03"; this text is what doSave sends back.
	 */
	private void updateTimeDisplay() {
		showTime.setText(new StringBuilder()
				.append(mHour < 10 ? "0" + mHour : mHour).append(":")
				.append(mMinute < 10 ? "0" + mMinute : mMinute));
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, true);
			break;
		}
		return dialog;
	}

	/**
	 * onCreateDialog runs only once per id, so this resets the reused picker to the stored time on
	 * each show.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

	private void setAddEvent() {
		Button btn_add = (Button) findViewById(R.id.save);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
	}

	private void doSave() {
		Intent intent = new Intent(this, AlarmActivity.class);
		intent.putExtra("time", getItemText(R.id.et_time));
		intent.putExtra("week", dayOfweek);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    // Logged on every resume, so each return to the screen is counted; paired with onPause for
	    // session timing.
	    MobclickAgent.onEvent(this, UmengEventKey.more_alarmClock_add);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
