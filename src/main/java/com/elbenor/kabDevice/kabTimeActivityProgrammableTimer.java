/*
 * Edits a weekly repeating task: an on time, an off time and the weekdays it runs on, then returns
 * them to the calling screen. Both times are whole seconds since midnight, held in int fields. The
 * days are one int bitmask: each day button reads its own bit for its icon and toggles that bit on
 * a tap. Each time picker replaces its value outright. The done button refuses to return while no
 * day is set; otherwise it sends the id, mask and times back with result code 1.
 */
package com.elbenor.kabDevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elbenor.KabNetManager.DateTimeUtils;
import com.elbenor.WiOn.Global;
import com.elbenor.WiOn.R;

public class kabTimeActivityProgrammableTimer extends Activity {
	ImageButton backButton;
	ImageButton doneButton;
	
	TextView onTimeText;
	TextView offTimeText;
	TextView nameText;
	
	ImageButton sunButton;
	ImageButton tueButton;
	ImageButton wedButton;
	ImageButton thuButton;
	ImageButton friButton;
	ImageButton satButton;
	ImageButton monButton;
	
	TextView onText;
	TextView offText;
	
	/**
	 * Seconds since midnight, read and returned as int extras. A picked 18:45 is stored as 18*3600
	 * + 45*60 = 67500.
	 */
	public int startTime;
	public int endTime;
	public int taskId;
	/**
	 * Changed only by the seven day buttons, and checked by the done button before anything is
	 * returned.
	 */
	public int week;
	
	Global global = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_set_add_programmable_timer);
		
		global = (Global)getApplicationContext();
		
		Intent intent = getIntent();
		taskId = intent.getIntExtra("TaskID", 0);
		// The default 0x7F sets all seven day bits, so every day starts selected when the caller
		// sends no mask.
		week = intent.getIntExtra("Week", 0x7F);
		startTime = intent.getIntExtra("StartTime", 0);
		endTime = intent.getIntExtra("EndTime", 0);
		
		backButton = (ImageButton)findViewById(R.id.imageButtonTimerAddPRBack);
		doneButton = (ImageButton)findViewById(R.id.imageButtonTimerAddPRDone);
		
		onTimeText = (TextView)findViewById(R.id.textViewTimerAddPROnTime);
		offTimeText = (TextView)findViewById(R.id.textViewTimerAddPROffTime);
		
		sunButton = (ImageButton)findViewById(R.id.timer_set_add_pr_SUN);
		monButton = (ImageButton)findViewById(R.id.timer_set_add_pr_MON);
		tueButton = (ImageButton)findViewById(R.id.timer_set_add_pr_TUE);
		wedButton = (ImageButton)findViewById(R.id.timer_set_add_pr_WED);
		thuButton = (ImageButton)findViewById(R.id.timer_set_add_pr_THU);
		friButton = (ImageButton)findViewById(R.id.timer_set_add_pr_FRI);
		satButton = (ImageButton)findViewById(R.id.timer_set_add_pr_SAT);
		
		onText = (TextView)findViewById(R.id.textViewTimerAddPROnText);
		offText = (TextView)findViewById(R.id.textViewTimerAddPROffText);
		nameText = (TextView)findViewById(R.id.textViewTimerSet4Name);
		
		nameText.setText(global.deviceName);
		
		onText.setText(getString(R.string.ON));
		offText.setText(getString(R.string.OFF));
		backButton.setOnClickListener(backListener);
		doneButton.setOnClickListener(doneListener);
		
		onTimeText.setText(DateTimeUtils.formatTimeOfDay(startTime));
		onTimeText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The picker opens on the stored hour and minute: 27000 gives 27000/3600 = 7 and
				// 1800/60 = 30. Picking replaces the whole value, which drops any leftover
				// seconds.
				new TimePickerDialog(kabTimeActivityProgrammableTimer.this, 
						new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								startTime = hourOfDay*3600 + minute*60;
								onTimeText.setText(DateTimeUtils.formatTimeOfDay(startTime));
							}
						}, 
						startTime/3600, 
						(startTime%3600)/60, 
						false).show();
			}
		});
		
		offTimeText.setText(DateTimeUtils.formatTimeOfDay(endTime));
		offTimeText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Works the same way as the on time but for endTime. Nothing in this class relates
				// endTime to startTime.
				new TimePickerDialog(kabTimeActivityProgrammableTimer.this, 
						new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								endTime = hourOfDay*3600 + minute*60;
								offTimeText.setText(DateTimeUtils.formatTimeOfDay(endTime));
							}
						}, 
						endTime/3600, 
						(endTime%3600)/60, 
						false).show();
			}
		});
		
		// Week is a bitmask: 0x40 = Sunday ... 0x01 = Saturday
		sunButton.setImageResource((week&0x40)==0x40?R.drawable.timer_set_add_pr_sun:R.drawable.timer_set_add_pr_sun_off);
		// Each icon shows its day's bit as set or clear when the screen opens, and the tap
		// handlers below keep it in step.
		monButton.setImageResource((week&0x20)==0x20?R.drawable.timer_set_add_pr_mon:R.drawable.timer_set_add_pr_mon_off);
		tueButton.setImageResource((week&0x10)==0x10?R.drawable.timer_set_add_pr_tue:R.drawable.timer_set_add_pr_tue_off);
		wedButton.setImageResource((week&0x08)==0x08?R.drawable.timer_set_add_pr_wed:R.drawable.timer_set_add_pr_wed_off);
		thuButton.setImageResource((week&0x04)==0x04?R.drawable.timer_set_add_pr_thu:R.drawable.timer_set_add_pr_thu_off);
		friButton.setImageResource((week&0x02)==0x02?R.drawable.timer_set_add_pr_fri:R.drawable.timer_set_add_pr_fri_off);
		satButton.setImageResource((week&0x01)==0x01?R.drawable.timer_set_add_pr_sat:R.drawable.timer_set_add_pr_sat_off);
		
		// Subtracting the bit when it is set and adding it when it is clear flips only that bit.
		// With week 0x7F, one tap on Sunday gives 0x3F and a second tap restores 0x7F.
		sunButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if ((week&0x40)==0x40){
					week -= 0x40;
					sunButton.setImageResource(R.drawable.timer_set_add_pr_sun_off);
				}
				else{
					week += 0x40;
					sunButton.setImageResource(R.drawable.timer_set_add_pr_sun);
				}
			}
		});
		
		// The remaining buttons repeat the Sunday pattern with their own bit, from 0x20 for Monday
		// down to 0x01 for Saturday.
		monButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if ((week&0x20)==0x20){
					week -= 0x20;
					monButton.setImageResource(R.drawable.timer_set_add_pr_mon_off);
				}
				else{
					week += 0x20;
					monButton.setImageResource(R.drawable.timer_set_add_pr_mon);
				}
			}
		});
		
		tueButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if ((week&0x10)==0x10){
					week -= 0x10;
					tueButton.setImageResource(R.drawable.timer_set_add_pr_tue_off);
				}
				else{
					week += 0x10;
					tueButton.setImageResource(R.drawable.timer_set_add_pr_tue);
				}
			}
		});
		
		wedButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if ((week&0x08)==0x08){
					week -= 0x08;
					wedButton.setImageResource(R.drawable.timer_set_add_pr_wed_off);
				}
				else{
					week += 0x08;
					wedButton.setImageResource(R.drawable.timer_set_add_pr_wed);
				}
			}
		});
		
		thuButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if ((week&0x04)==0x04){
					week -= 0x04;
					thuButton.setImageResource(R.drawable.timer_set_add_pr_thu_off);
				}
				else{
					week += 0x04;
					thuButton.setImageResource(R.drawable.timer_set_add_pr_thu);
				}
			}
		});
		
		friButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if ((week&0x02)==0x02){
					week -= 0x02;
					friButton.setImageResource(R.drawable.timer_set_add_pr_fri_off);
				}
				else{
					week += 0x02;
					friButton.setImageResource(R.drawable.timer_set_add_pr_fri);
				}
			}
		});
		
		satButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if ((week&0x01)==0x01){
					week -= 0x01;
					satButton.setImageResource(R.drawable.timer_set_add_pr_sat_off);
				}
				else{
					week += 0x01;
					satButton.setImageResource(R.drawable.timer_set_add_pr_sat);
				}
			}
		});
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Closes without setResult, so the caller gets the default cancelled result.
			kabTimeActivityProgrammableTimer.this.finish();
		}
	};
	
	View.OnClickListener doneListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A mask of 0 means no day is chosen. The alert keeps this screen open with all edits
			// intact, so the user can tick a day and press done again.
			if (week == 0){
				new AlertDialog.Builder(kabTimeActivityProgrammableTimer.this)
				.setMessage("At least one day selected")
				.setCancelable(false)
				.setPositiveButton("OK", null)
				.show();				
				return;
			}
			
			Intent intent = new Intent();
			intent.putExtra("TaskID", taskId);
			intent.putExtra("Week", week);
			intent.putExtra("StartTime", startTime);
			intent.putExtra("EndTime", endTime);
			// Result code 1. Week and both times go back as int extras under the same keys they
			// were read from.
			setResult(1, intent);
			kabTimeActivityProgrammableTimer.this.finish();
		}
	};	
}
