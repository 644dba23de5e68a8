/*
 * Lets the user pick one of three random switching modes for a task and returns the choice to the
 * calling screen. The task id and mode arrive as intent extras, and the mode selects one radio
 * button. After that, radio changes update randomMode through a checked-change listener. The done
 * button returns the id, the mode and a fixed start and end time with result code 4. The back
 * button closes without a result.
 */
package com.elbenor.kabDevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elbenor.WiOn.Global;
import com.elbenor.WiOn.R;

public class kabTimeActivityHolidayRandom extends Activity {
	ImageButton doneButton;
	ImageButton backButton;
	
	RadioGroup modeGroup;
	RadioButton nightButton;
	RadioButton dayButton;
	RadioButton allDayButton;
	TextView randomTitleText;
	TextView randomDescText;
	TextView nameText;
	
	public long startTime;
	public long endTime;
	public int taskId;
	/**
	 * Holds 0, 1 or 2, which match the night, day and all-day buttons in that order.
	 */
	public int randomMode;
	
	Global global = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_set_add_holiday_random_timer);
		
		global = (Global)getApplicationContext();
		
		Intent intent = getIntent();
		taskId = intent.getIntExtra("TaskID", 0);
		// Defaults to 0, the night option, when the caller sends no mode.
		randomMode = intent.getIntExtra("RandomMode", 0);
		
		doneButton = (ImageButton)findViewById(R.id.imageButtonTimerAddHOLDone);
		backButton = (ImageButton)findViewById(R.id.imageButtonTimerAddHOLBack);
		modeGroup = (RadioGroup)findViewById(R.id.TimerAddHOLGroup);
		nightButton = (RadioButton)findViewById(R.id.TimerAddHOLGroupNight);
		dayButton = (RadioButton)findViewById(R.id.TimerAddHOLGroupDay);
		allDayButton = (RadioButton)findViewById(R.id.TimerAddHOLGroupAllDay);
		randomTitleText = (TextView)findViewById(R.id.textViewTimerAddHTR1);
		randomDescText = (TextView)findViewById(R.id.textViewTimerAddHTR2);
		
		randomTitleText.setText(getString(R.string.Vacation_Random));
		randomDescText.setText(getString(R.string.The_Device_will_turn_on_off_random));
		nightButton.setText(getString(R.string.Night6pm11pm));
		dayButton.setText(getString(R.string.Day9am11pm));
		allDayButton.setText(getString(R.string.All_day));
		
		nameText = (TextView)findViewById(R.id.textViewTimerSet3Name);
		nameText.setText(global.deviceName);
		
		doneButton.setOnClickListener(doneListener);
		backButton.setOnClickListener(backListener);
		// Fixed range: 2000-01-01 to 2099-01-01 UTC
		startTime = 946684800;
		endTime = 4070908800L;
		
		switch(randomMode){
		case 0:
			modeGroup.check(R.id.TimerAddHOLGroupNight);
			break;
		case 1:
			modeGroup.check(R.id.TimerAddHOLGroupDay);
			break;
		// Any mode other than 0 or 1 is set to 2 here. The field then always matches the checked
		// button, and 2 is what done returns.
		default:
			randomMode = 2;
			modeGroup.check(R.id.TimerAddHOLGroupAllDay);
		}
		
		// The listener is registered after the initial check above, so that check does not run it.
		// At that point randomMode already holds the matching value.
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.i("Myinfo", String.format("CheckedID=%d", checkedId));
				// checkedId is the id of the checked button. An id that matches none of the
				// three leaves randomMode unchanged.
				if (checkedId == nightButton.getId()){
					randomMode = 0;
				}
				
				if (checkedId == dayButton.getId()){
					randomMode = 1;
				}
				
				if (checkedId == allDayButton.getId()){
					randomMode = 2;
				}
			}
		});
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			kabTimeActivityHolidayRandom.this.finish();
		}
	};
	
	View.OnClickListener doneListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("TaskID", taskId);
			intent.putExtra("RandomMode", randomMode);
			intent.putExtra("StartTime", startTime);
			intent.putExtra("EndTime", endTime);
			// Result code 4. StartTime and EndTime are always the two fixed values set in
			// onCreate.
			setResult(4, intent);
			kabTimeActivityHolidayRandom.this.finish();
		}
	};
}
