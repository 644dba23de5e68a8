/*
 * Lets the user edit a start and an end moment, each held as a count of seconds in startTime and
 * endTime, and hands them back to the screen that launched it. onCreate reads the starting values
 * from the launching Intent, binds the views and wires four pickers plus the Done and Back
 * buttons. Each date picker swaps the day part and keeps the seconds-of-day (value % 86400). Each
 * time picker swaps the seconds-of-day and keeps the day. Done returns the current fields with
 * result code 4, while Back finishes without calling setResult.
 */
package com.elbenor.kabDevice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elbenor.KabNetManager.DateTimeUtils;
import com.elbenor.WiOn.Global;
import com.elbenor.WiOn.R;

public class kabTimeActivitySecurityRandom extends Activity {
	/**
	 * Cast from the application context in onCreate; only its deviceName is read, to fill
	 * nameView.
	 */
	Global appGlobal = null;
	
	ImageButton doneButton;
	ImageButton backButton;
	TextView startDateView;
	TextView startTimeView;
	TextView endDateView;
	TextView endTimeView;
	TextView startTextView;
	TextView endTextView;
	TextView nameView;

	/**
	 * Working values changed by the listeners below and read back only when Done is pressed; the
	 * two times are split by % 86400 into a day part and a seconds-of-day part.
	 */
	public int taskId;
	public int randomMode;
	public long startTime;
	public long endTime;

	OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		};
	};

	OnClickListener doneListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("TaskID", taskId);
			intent.putExtra("RandomMode", randomMode);
			intent.putExtra("StartTime", startTime);
			intent.putExtra("EndTime", endTime);
			// The caller has to match result code 4 to pick up the four extras; taskId goes back
			// exactly as it was received.
			setResult(4, intent);
			finish();
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.timer_set_add_security_random_timer);
		appGlobal = (Global) getApplicationContext();
		
		Intent intent = getIntent();
		// Missing extras default to 0, so both times then start at 0 and the pickers open on
		// whatever DateTimeUtils gives for 0.
		taskId = intent.getIntExtra("TaskID", 0);
		// The RandomMode extra is never read; the mode is always 2 here and is returned as 2.
		randomMode = 2;
		startTime = intent.getLongExtra("StartTime", 0);
		endTime = intent.getLongExtra("EndTime", 0);
		
		doneButton = (ImageButton) this
				.findViewById(R.id.imageButtonTimerAddSECDone);
		backButton = (ImageButton) this
				.findViewById(R.id.imageButtonTimerAddSECBack);
		startDateView = (TextView) this
				.findViewById(R.id.TimerAddSECStartDate);
		startTimeView = (TextView) this
				.findViewById(R.id.TimerAddSECStartTime);
		endDateView = (TextView) this.findViewById(R.id.TimerAddSECEndDate);
		endTimeView = (TextView) this.findViewById(R.id.TimerAddSECEndTime);
		startTextView = (TextView) this.findViewById(R.id.TimerAddSECStartText);
		endTextView = (TextView) this.findViewById(R.id.TimerAddSECEndText);
		nameView = (TextView) this.findViewById(R.id.textViewTimerSet5Name);
		
		nameView.setText(appGlobal.deviceName);
		startTextView.setText(getString(R.string.Security_Random_Start));
		endTextView.setText(getString(R.string.Security_Random_End));

		doneButton.setOnClickListener(doneListener);
		backButton.setOnClickListener(backListener);

		startDateView.setText(DateTimeUtils.formatDate(startTime));
		startDateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker's month counts from 0, and DateTimeUtils.getMonth feeds it while the
				// chosen month goes straight into toEpochSeconds, so both helpers must use that
				// same count.
				new DatePickerDialog(kabTimeActivitySecurityRandom.this, android.R.style.Holo_ButtonBar,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int dayOfMonth) {
								// keep the time of day, replace the date part
								long toDate = DateTimeUtils.toEpochSeconds(
										year, month, dayOfMonth);
								// Only startTime % 86400 survives from the old value: with
								// startTime 90000 the kept part is 3600, which is added to the new
								// day's value.
								startTime = toDate + startTime%86400;
								startDateView
										.setText(DateTimeUtils.formatDate(startTime));
							}
						}, DateTimeUtils.getYear(startTime),
						DateTimeUtils.getMonth(startTime),
						DateTimeUtils.getDayOfMonth(startTime)).show();
			}
		});

		startTimeView.setText(DateTimeUtils.formatTimeOfDay((int) (startTime%86400)));
		startTimeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// seconds since midnight
				int startSecondsOfDay = (int) (startTime%86400);
				// The picker opens on hour startSecondsOfDay / 3600 and minute (startSecondsOfDay
				// % 3600) / 60, with false asking for a 12-hour clock; for 3645 that is 1:00, and
				// the leftover 45 seconds are gone once a time is set.
				new TimePickerDialog(kabTimeActivitySecurityRandom.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// Subtracts the seconds-of-day read when the dialog opened and
								// adds the chosen hour and minute: 90000 - 3600 + 14*3600 + 30*60
								// = 138600, which is 14:30 on the same day.
								startTime = startTime - startSecondsOfDay + (hourOfDay * 3600)
										+ (minute * 60);
								startTimeView.setText(DateTimeUtils
										.formatTimeOfDay((int) (startTime%86400)));
							}
						}, startSecondsOfDay / 3600, (startSecondsOfDay % 3600) / 60, false).show();
			}
		});

		endDateView.setText(DateTimeUtils.formatDate(endTime));
		endDateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as the start date picker, applied to endTime and endDateView; start
				// and end are edited independently of each other.
				new DatePickerDialog(kabTimeActivitySecurityRandom.this, android.R.style.Holo_ButtonBar,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int dayOfMonth) {
								long toDate = DateTimeUtils.toEpochSeconds(
										year, month, dayOfMonth);
								endTime = toDate + endTime%86400;
								endDateView
										.setText(DateTimeUtils.formatDate(endTime));
							}
						}, DateTimeUtils.getYear(endTime),
						DateTimeUtils.getMonth(endTime),
						DateTimeUtils.getDayOfMonth(endTime)).show();
			}
		});

		endTimeView.setText(DateTimeUtils.formatTimeOfDay((int) (endTime%86400)));
		endTimeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int endSecondsOfDay = (int) (endTime%86400);
				new TimePickerDialog(kabTimeActivitySecurityRandom.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// Mirrors the start-time update: endSecondsOfDay was fixed when
								// this dialog opened, so the day part of endTime stays as it was.
								endTime = endTime - endSecondsOfDay + (hourOfDay * 3600)
										+ (minute * 60);
								endTimeView.setText(DateTimeUtils
										.formatTimeOfDay((int) (endTime%86400)));
							}
						}, endSecondsOfDay / 3600, (endSecondsOfDay % 3600) / 60, false).show();
			}
		});

	}

}
