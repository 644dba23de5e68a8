/*
 * Edits one astronomic task, starting from the values in the launching intent. The two mode lists,
 * the two time pickers and the seven day buttons each change a field. showTimes redraws the four
 * texts after each change, and the day buttons redraw their own images. Done returns every field,
 * changed or not. Back finishes with no result set, so the caller gets the default cancelled
 * result.
 */
package com.elbenor.kabDevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elbenor.WiOn.Global;
import com.elbenor.WiOn.R;

/**
 * Sets an astronomic task: on and off moments as an offset in seconds before or after sunrise or
 * sunset (0 sunrise before, 1 sunrise after, 2 sunset before, 3 sunset after), plus a day mask.
 * Done returns result code 3 with TaskID, StartAfter, EndAfter, Week, StartTime and EndTime.
 */
public class kabTimeActivityAstronomicTimer extends Activity {
	ImageButton backButton;
	ImageButton doneButton;
	
	TextView onAfterText;
	TextView onTimeText;
	TextView offAfterText;
	TextView offTimeText;
	TextView nameText;
	
	// Week is a bitmask: 0x40 = Sunday ... 0x01 = Saturday
	static final int[] dayIds = { R.id.timer_set_add_pr_SUN, R.id.timer_set_add_pr_MON, R.id.timer_set_add_pr_TUE,
			R.id.timer_set_add_pr_WED, R.id.timer_set_add_pr_THU, R.id.timer_set_add_pr_FRI, R.id.timer_set_add_pr_SAT };
	/**
	 * Indexed the same as dayIds: entry i is Sunday for i = 0 through Saturday for i = 6, matching
	 * bit 0x40 >> i of week.
	 */
	static final int[] dayOn = { R.drawable.timer_set_add_pr_sun, R.drawable.timer_set_add_pr_mon, R.drawable.timer_set_add_pr_tue,
			R.drawable.timer_set_add_pr_wed, R.drawable.timer_set_add_pr_thu, R.drawable.timer_set_add_pr_fri, R.drawable.timer_set_add_pr_sat };
	static final int[] dayOff = { R.drawable.timer_set_add_pr_sun_off, R.drawable.timer_set_add_pr_mon_off, R.drawable.timer_set_add_pr_tue_off,
			R.drawable.timer_set_add_pr_wed_off, R.drawable.timer_set_add_pr_thu_off, R.drawable.timer_set_add_pr_fri_off, R.drawable.timer_set_add_pr_sat_off };
	
	/**
	 * Never edited here; it is carried from the intent to the result so the caller knows which
	 * task changed.
	 */
	public int taskId;
	/**
	 * Mode numbers 0 to 3, used as indexes into afterNames.
	 */
	public int startAfter;
	public int endAfter;
	public int week;
	/**
	 * Offsets are in seconds and hold whole minutes only; for example 5400 is 01:30.
	 */
	public int startTime;
	public int endTime;
	
	String[] afterNames;
	Global global = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_set_add_astronomic_timer);
		
		global = (Global)getApplicationContext();
		
		Intent intent = getIntent();
		// Without extras: task 0, both modes 0 (sunrise before), all seven days (0x7F) and zero
		// offsets.
		taskId = intent.getIntExtra("TaskID", 0);
		startAfter = intent.getIntExtra("StartAfter", 0);
		endAfter = intent.getIntExtra("EndAfter", 0);
		week = intent.getIntExtra("Week", 0x7F);
		startTime = intent.getIntExtra("StartTime", 0);
		endTime = intent.getIntExtra("EndTime", 0);
		
		// The order must follow the mode numbers, because the row a user picks is stored directly
		// as the mode.
		afterNames = new String[] { getString(R.string.Sunrise_Before), getString(R.string.Sunrise_After),
				getString(R.string.Sunset_Before), getString(R.string.Sunset_After) };
		
		backButton = (ImageButton)findViewById(R.id.imageButtonTimerAddASTBack);
		doneButton = (ImageButton)findViewById(R.id.imageButtonTimerAddASTDone);
		onAfterText = (TextView)findViewById(R.id.TimerAddASTOnAfter);
		onTimeText = (TextView)findViewById(R.id.TimerAddASTOnTimer);
		offAfterText = (TextView)findViewById(R.id.TimerAddASTOffAfter);
		offTimeText = (TextView)findViewById(R.id.TimerAddASTOffTimer);
		nameText = (TextView)findViewById(R.id.textViewTimerSet6Name);
		
		// global.deviceName is filled by the screen that opened the device, such as
		// MainActivity.openDevice.
		nameText.setText(global.deviceName);
		backButton.setOnClickListener(backListener);
		doneButton.setOnClickListener(doneListener);
		showTimes();
		
		onAfterText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				new AlertDialog.Builder(kabTimeActivityAstronomicTimer.this).setItems(afterNames,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// which is the picked row, 0 to 3, and so is the mode itself.
								startAfter = which;
								showTimes();
							}
						}).show();
			}
		});
		offAfterText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				new AlertDialog.Builder(kabTimeActivityAstronomicTimer.this).setItems(afterNames,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								endAfter = which;
								showTimes();
							}
						}).show();
			}
		});
		
		// The offsets are picked as hours and minutes and kept in seconds
		onTimeText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				new TimePickerDialog(kabTimeActivityAstronomicTimer.this, 
						new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								// For example, 1 h 30 min gives 3600 + 1800 = 5400 seconds.
								startTime = hourOfDay*3600 + minute*60;
								showTimes();
							}
						}, 
						startTime/3600, 
						(startTime%3600)/60, 
						true).show();
			}
		});
		offTimeText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				new TimePickerDialog(kabTimeActivityAstronomicTimer.this, 
						new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								endTime = hourOfDay*3600 + minute*60;
								showTimes();
							}
						}, 
						endTime/3600, 
						(endTime%3600)/60, 
						true).show();
			}
		});
		
		for (int i = 0; i < 7; i++) {
			// i = 0 gives 0x40 (Sunday) and i = 6 gives 0x01 (Saturday).
			final int bit = 0x40 >> i;
			// A final copy of i, because the listener cannot capture the loop variable.
			final int day = i;
			final ImageButton dayButton = (ImageButton)findViewById(dayIds[i]);
			dayButton.setImageResource((week&bit)==bit?dayOn[i]:dayOff[i]);
			dayButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// XOR flips only this day's bit; for example week 0x7F with Monday (0x20)
					// tapped becomes 0x5F, and a second tap restores 0x7F.
					week ^= bit;
					dayButton.setImageResource((week&bit)==bit?dayOn[day]:dayOff[day]);
				}
			});
		}
	}
	
	void showTimes() {
		// The & 3 keeps the index within the four names, so a mode of 5 from the intent shows as
		// name 1.
		onAfterText.setText(afterNames[startAfter & 3]);
		offAfterText.setText(afterNames[endAfter & 3]);
		// Any seconds beyond whole minutes are dropped from the display: 5430 still shows 01:30.
		onTimeText.setText(String.format("%02d:%02d", startTime/3600, (startTime%3600)/60));
		offTimeText.setText(String.format("%02d:%02d", endTime/3600, (endTime%3600)/60));
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			kabTimeActivityAstronomicTimer.this.finish();
		}
	};
	
	View.OnClickListener doneListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// All six values are returned even when unchanged, so the caller can overwrite the
			// whole task.
			intent.putExtra("TaskID", taskId);
			intent.putExtra("StartAfter", startAfter);
			intent.putExtra("EndAfter", endAfter);
			intent.putExtra("Week", week);
			intent.putExtra("StartTime", startTime);
			intent.putExtra("EndTime", endTime);
			// Result code 3 marks an astronomic result.
			setResult(3, intent);
			kabTimeActivityAstronomicTimer.this.finish();
		}
	};
}
