/*
 * Lets the user edit a countdown task's start and end, each as a date and a time of day, and hands
 * both back to the calling screen. The task id and both times arrive as intent extras and are held
 * in fields. Only the four picker listeners set up in onCreate change them. A date change keeps
 * the time of day and a time change keeps the date, because the value is split at multiples of
 * 86400 seconds. The done button returns all three values under the same keys with result code 2.
 * The back button closes without setting a result.
 */
package com.elbenor.kabDevice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elbenor.KabNetManager.DateTimeUtils;
import com.elbenor.WiOn.Global;
import com.elbenor.WiOn.R;

public class kabTimeActivityCountdownTimer extends Activity {
	ImageButton backButton;
	ImageButton doneButton;
	
	TextView onDateText;
	TextView onTimeText;
	TextView offDateText;
	TextView offTimeText;
	TextView onText;
	TextView offText;
	TextView nameText;
	
	/**
	 * Whole seconds. Throughout this class the remainder modulo 86400 is treated as the time of
	 * day and the rest as the day.
	 */
	public long startTime;
	public long endTime;
	public int taskId;
	
	Global global = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_set_add_countdown_timer);
		
		global = (Global)getApplicationContext();
		
		Intent intent = getIntent();
		taskId = intent.getIntExtra("TaskID", 0);
		// Both times are read as long extras. A missing extra leaves the value 0, so the pickers
		// then open on whatever DateTimeUtils makes of 0.
		startTime = intent.getLongExtra("StartTime", 0);
		endTime = intent.getLongExtra("EndTime", 0);

		backButton = (ImageButton)findViewById(R.id.imageButtonTimerAddCDBack);
		doneButton = (ImageButton)findViewById(R.id.imageButtonTimerAddCDDone);
		
		onDateText = (TextView)findViewById(R.id.textViewTimerAddCDOnData);
		onTimeText = (TextView)findViewById(R.id.textViewTimerAddCDOnTime);
		offDateText = (TextView)findViewById(R.id.textViewTimerAddCDOffData);
		offTimeText = (TextView)findViewById(R.id.textViewTimerAddCDOffTime);
		onText = (TextView)findViewById(R.id.textViewTimerAddCDOnText);
		offText = (TextView)findViewById(R.id.textViewTimerAddCDOffText);
		nameText = (TextView)findViewById(R.id.textViewTimerSet2Name);
		
		nameText.setText(global.deviceName);
		onText.setText(getString(R.string.ON));
		offText.setText(getString(R.string.OFF));
		backButton.setOnClickListener(backListener);
		doneButton.setOnClickListener(doneListener);
		onDateText.setText(DateTimeUtils.formatDate(startTime));
		onDateText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				new DatePickerDialog(kabTimeActivityCountdownTimer.this, 
						android.R.style.Holo_ButtonBar, 
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// New date, same time of day
								long pickedDay = DateTimeUtils.toEpochSeconds(year, monthOfYear, dayOfMonth);
								// The remainder carries the old time of day over to the new day.
								// If pickedDay is D and startTime % 86400 is 3600, startTime
								// becomes D + 3600.
								startTime = pickedDay + (startTime % 86400);
								onDateText.setText(DateTimeUtils.formatDate(startTime));
							}
						}, 
						DateTimeUtils.getYear(startTime), 
						DateTimeUtils.getMonth(startTime), 
						DateTimeUtils.getDayOfMonth(startTime)).show();
			}
		});
		
		// The remainder is under 86400 for a non-negative startTime, so the cast to int loses
		// nothing.
		onTimeText.setText(DateTimeUtils.formatTimeOfDay((int)(startTime%86400)));
		onTimeText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Seconds since midnight
				final int time = (int)(startTime%86400);
				// time is read when the dialog opens, and it is final so the listener can use it.
				// The picker starts on the current hour and minute: for time 49600 that is
				// 49600/3600 = 13 and 2800/60 = 46, and the leftover 40 seconds are not shown. The
				// final false asks for a 12-hour clock.
				new TimePickerDialog(kabTimeActivityCountdownTimer.this, 
						new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								int pickedTime = hourOfDay*3600 + minute*60;
								// The date part is unchanged. For example, time 49600 with 08:15
								// picked gives pickedTime = 29700, so startTime drops by 19900. Old
								// seconds are lost because the picker gives only hour and minute.
								startTime = startTime - time + pickedTime;
								onTimeText.setText(DateTimeUtils.formatTimeOfDay((int)(startTime%86400)));
							}
						}, 
						time/3600, 
						(time%3600)/60, 
						false).show();
			}
		});
		
		// The end time gets its own pair of pickers, which work like the start pickers but touch
		// only endTime.
		offDateText.setText(DateTimeUtils.formatDate(endTime));
		offDateText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				new DatePickerDialog(kabTimeActivityCountdownTimer.this, 
						android.R.style.Holo_ButtonBar, 
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								long pickedDay = DateTimeUtils.toEpochSeconds(year, monthOfYear, dayOfMonth);
								endTime = pickedDay + (endTime % 86400);
								offDateText.setText(DateTimeUtils.formatDate(endTime));
							}
						}, 
						DateTimeUtils.getYear(endTime), 
						DateTimeUtils.getMonth(endTime), 
						DateTimeUtils.getDayOfMonth(endTime)).show();
			}
		});
		
		offTimeText.setText(DateTimeUtils.formatTimeOfDay((int)(endTime%86400)));
		offTimeText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				final int time = (int)(endTime%86400);
				new TimePickerDialog(kabTimeActivityCountdownTimer.this, 
						new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								int pickedTime = hourOfDay*3600 + minute*60;
								// The old time of day is swapped for the picked one. For endTime
								// 86400 + 3600 with 02:30 picked, the result is 86400 + 9000.
								endTime = endTime - time + pickedTime;
								offTimeText.setText(DateTimeUtils.formatTimeOfDay((int)(endTime%86400)));
							}
						}, 
						time/3600, 
						(time%3600)/60, 
						false).show();
			}
		});
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			// finish() runs without setResult, so the caller gets the default cancelled result and
			// none of the edits.
			kabTimeActivityCountdownTimer.this.finish();
		}
	};
	
	View.OnClickListener doneListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("TaskID", taskId);
			intent.putExtra("StartTime", startTime);
			intent.putExtra("EndTime", endTime);
			// Result code 2, with TaskID, StartTime and EndTime as extras that carry the current
			// field values.
			setResult(2, intent);
			kabTimeActivityCountdownTimer.this.finish();
		}
	};
}
