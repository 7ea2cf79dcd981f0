/*
 * Collects a work-time slot: a start and an end time of day, each picked in a 24-hour
 * TimePickerDialog, plus a day group chosen from a single-choice list. Clicking either time field
 * posts a message to a Handler, which opens the matching managed dialog. That dialog's listener
 * stores the hour and minute in its own field pair and redraws both fields. Saving reparses the
 * two displayed texts and, only when the end is later than the start, returns them with the day
 * code as a result Intent.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddClassmodeActivity extends LemiActivity {
	private int mHour;
	private int mMinute;
	private TextView showTime = null;
	
	private int mHour2;
	private int mMinute2;
	private TextView showTime2 = null;
	
	/**
	 * Day code sent back with the result: list position plus one, so "1" Monday to Friday, "2"
	 * Saturday, "3" Sunday; stays "1" if nothing is chosen.
	 */
	private String dayOfweek = "1";
	
	private final static int TIME_DIALOG_ID = 3;
	private final static int TIME_DIALOG_ID2 = 4;
	
	private String[] weeks = new String[3];

	/**
	 * Each click message leads to showDialog for the start picker (what 1) or the end picker (what
	 * 2).
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				AddClassmodeActivity.this.showDialog(TIME_DIALOG_ID);
			}
			if (msg.what == 2) {
				AddClassmodeActivity.this.showDialog(TIME_DIALOG_ID2);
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
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener2 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour2 = hourOfDay;
			mMinute2 = minute;
			updateTimeDisplay();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addclassmode);
		setTitle(R.string.add_worktime);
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

	private void selectWeek() {
		
		weeks[0] = getString(R.string.addcallin_montofri);
		weeks[1] = getString(R.string.sat);
		weeks[2] = getString(R.string.sun);
		// The list always opens with the first entry checked, whatever was picked before.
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
								// For example, choosing Saturday (which = 1) stores "2".
								dayOfweek = String.valueOf(which +1);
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
		showTime2 = (TextView) this.findViewById(R.id.et_time2);
		showTime2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 2;
				dateandtimeHandler.sendMessage(msg);
			}
		});
	}

	private void setTimeOfDay() {
		Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		
		mHour2 = c.get(Calendar.HOUR_OF_DAY);
		mMinute2 = c.get(Calendar.MINUTE);
		updateTimeDisplay();
	}

	/**
	 * Both fields are rewritten whichever picker changed, and each part is zero-padded, so 9 h 5
	 * min shows "09:05" while 14:30 stays "14:30"; the save check parses this exact text.
	 */
	private void updateTimeDisplay() {
		showTime.setText(new StringBuilder()
				.append(mHour < 10 ? "0" + mHour : mHour).append(":")
				.append(mMinute < 10 ? "0" + mMinute : mMinute));
		showTime2.setText(new StringBuilder()
		.append(mHour2 < 10 ? "0" + mHour2 : mHour2).append(":")
		.append(mMinute2 < 10 ? "0" + mMinute2 : mMinute2));
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, true);
			break;
		case TIME_DIALOG_ID2:
			dialog = new TimePickerDialog(this, mTimeSetListener2, mHour2,
					mMinute2, true);
			break;
		}
		return dialog;
	}

	/**
	 * Managed dialogs are built once per id and reused, so this resets the picker to the stored
	 * time before every show.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		case TIME_DIALOG_ID2:
			((TimePickerDialog) dialog).updateTime(mHour2, mMinute2);
			break;
		}
	}

	private void setAddEvent() {
		Button btn_add = (Button) findViewById(R.id.save);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(AddClassmodeActivity.this, UmengEventKey.more_workMode_add_save);
				// displayed times are 24-hour
				DateFormat dd = new SimpleDateFormat("HH:mm"); 
				Date date1 = null;
				Date date2 = null;
				try {
					date1 = dd.parse(showTime.getText().toString() ); 
					date2 = dd.parse(showTime2.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}  
				// The end must be strictly later: 09:30 to 09:30 or 18:00 to 08:00 is rejected
				// with a warning dialog, so a slot cannot cross midnight.
				if(date2.getTime() > date1.getTime()){
					doSave();
				}else{
					showDialogOne(AddClassmodeActivity.this, "提示信息","结束日期要大于开始日期哦！") ;
				}
			}
		});
	}

	private void doSave() {
		Intent intent = new Intent(this, ClassmodeActivity.class);
		// Sent as "start-end", e.g. "08:00-17:30", taken from the field texts.
		intent.putExtra("time", getItemText(R.id.et_time) + "-" + getItemText(R.id.et_time2));
		intent.putExtra("week", dayOfweek);
		// The result is set before onBackPressed so it is already attached when the screen is
		// left.
		setResult(RESULT_OK, intent);
		onBackPressed();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Paired with MobclickAgent.onPause for session timing; the event is logged on every
	    // resume, so each return to this screen counts again.
	    MobclickAgent.onResume(this);
	    MobclickAgent.onEvent(this, UmengEventKey.more_workMode_add);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	
	
}
