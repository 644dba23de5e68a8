/*
 * Adapts a list of FtSmartDefine.TaskTable timer entries to list rows. getView first turns each
 * task's start and end times, given as seconds since midnight, and their dates into 12-hour
 * strings. It then picks a row layout from nTaskType and nTaskMode: weekly program, one-time
 * timer, sunrise/sunset offsets, or random timer. Row ids are list positions, and convertView is
 * never reused.
 */
package com.elbenor.WiOn;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.net.FtSmartDefine;

import java.util.List;

public class TaskListAdapter extends BaseAdapter {
	private Context context;
	private List<FtSmartDefine.TaskTable> tasks;

	public TaskListAdapter(Context context, List<FtSmartDefine.TaskTable> tasks) {
		this.context = context;
		this.tasks = tasks;
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	// inflates a new row view each time getView is called
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		FtSmartDefine.TaskTable taskT = tasks.get(position);
		View v;
		
		short iStartYear = taskT.iStartYear;
		byte iStartMonths = taskT.iStartMonths;
		byte iStartDay = taskT.iStartDay;
		int iStartTimes = taskT.iStartTimes;
		// For example, iStartTimes 49500 gives hour 13 and minute 45, shown below as 01:45 PM.
		int sHour = iStartTimes / 3600;
		int sMins = iStartTimes % 3600 / 60;
		
		short iEndYear = taskT.iEndYear;
		byte iEndMonths = taskT.iEndMonths;
		byte iEndDay = taskT.iEndDay;
		int iEndTimes = taskT.iEndTimes;
		int eHour = iEndTimes / 3600;
		int eMins = iEndTimes % 3600 / 60;
		
 		String sOn = null;
 		String sOff = null;
 		
 		String sOnDateTime = null;
 		String sOffDateTime = null;
 		
 		int iStartAfterSecond, iEndAfterSecond;
 		int iStartAftMins, iStartAftSecs;
 		int iEndAftMins, iEndAftSecs;
 		CharSequence sStartAfterString = null, sEndAfterString = null;
 		
		// Hour 0 becomes 12 AM, 12 stays PM, and 13 to 23 drop by twelve; the same rule is applied
		// to the end time below.
		if ( sHour < 12 ) {
			if ( 0 == sHour ) {
				sHour = 12;
			}
			
			sOn = String.format("%02d:%02d AM", sHour, sMins);
			
			// Month, day and year are printed as stored, with no zero-based shift as in
			// DateTimeUtils.formatDate.
			sOnDateTime = String.format("%02d/%02d/%04d %02d:%02d AM", iStartMonths, iStartDay, iStartYear,
										sHour, sMins);
		} else {
			if ( sHour > 12 ) {
				sHour -= 12;
			}
			
			sOn = String.format("%02d:%02d PM", sHour, sMins);	
			
			sOnDateTime = String.format("%02d/%02d/%04d %02d:%02d PM", iStartMonths, iStartDay, iStartYear,
										sHour, sMins);
		}
		
		if ( eHour < 12 ) {
			if ( 0 == eHour ) {
				eHour = 12;
			}
			
			sOff = String.format("%02d:%02d AM", eHour, eMins);
			
			sOffDateTime = String.format("%02d/%02d/%04d %02d:%02d AM", iEndMonths, iEndDay, iEndYear,
										eHour, eMins);
		} else {
			if ( eHour > 12 ) {
				eHour -= 12;
			}
			
			sOff = String.format("%02d:%02d PM", eHour, eMins);
			
			sOffDateTime = String.format("%02d/%02d/%04d %02d:%02d PM", iEndMonths, iEndDay, iEndYear,
										eHour, eMins);
		}

		// Types 0 and 1 share this branch; a positive nTaskMode selects the weekly layout, and
		// zero or below selects the one-time layout.
		if (taskT.nTaskType < 2) {
			if(taskT.nTaskMode > 0)  // weekly program with weekday flags
			{
				v = inflater.inflate(R.layout.timer_set_custom_cell_prog_tmer, null);
				TextView onText = (TextView) v.findViewById(R.id.wOnTimer);
				TextView offText = (TextView) v.findViewById(R.id.wOffTimer);
				
				TextView SUN = (TextView) v.findViewById(R.id.wSUN);
				TextView MON = (TextView) v.findViewById(R.id.wMON);
				TextView TUE = (TextView) v.findViewById(R.id.wTUE);
				TextView WED = (TextView) v.findViewById(R.id.wWED);
				TextView THU = (TextView) v.findViewById(R.id.wTHU);
				TextView FRI = (TextView) v.findViewById(R.id.wFRI);
				TextView SAT = (TextView) v.findViewById(R.id.wSAT);
				
				// The two trailing spaces pad each weekday label.
				SUN.setText(context.getString(R.string.SUN) + "  ");
				MON.setText(context.getString(R.string.MON) + "  ");
				TUE.setText(context.getString(R.string.TUE) + "  ");
				WED.setText(context.getString(R.string.WED) + "  ");
				THU.setText(context.getString(R.string.THU) + "  ");
				FRI.setText(context.getString(R.string.FRI) + "  ");
				SAT.setText(context.getString(R.string.SAT) + "  ");		
				
				onText.setText(sOn);
				offText.setText(sOff);
		
				// nDate is a weekday bitmask running from 0x40 for Sunday down to 0x01 for
				// Saturday. Days whose bit is clear become transparent, so the row keeps its
				// spacing. For example, nDate 0x3E shows only Monday to Friday.
				if ((taskT.nDate & 0x40) != 0x40)
					 SUN.setTextColor(Color.TRANSPARENT);
		
				if ((taskT.nDate & 0x20) != 0x20)
					 MON.setTextColor(Color.TRANSPARENT);
		
				if ((taskT.nDate & 0x10) != 0x10)
					 TUE.setTextColor(Color.TRANSPARENT);
		
				if ((taskT.nDate & 0x08) != 0x08)
					 WED.setTextColor(Color.TRANSPARENT);
		
				if ((taskT.nDate & 0x04) != 0x04)
					 THU.setTextColor(Color.TRANSPARENT);
		
				if ((taskT.nDate & 0x02) != 0x02)
					 FRI.setTextColor(Color.TRANSPARENT);
		
				if ((taskT.nDate & 0x01) != 0x01)
					 SAT.setTextColor(Color.TRANSPARENT);
				
			} else { // one-time timer with start and end date
				
				v = inflater.inflate(R.layout.timer_set_custom_cell_one_timer, null);
				TextView onText = (TextView) v.findViewById(R.id.OneOnTimer);
				TextView offText = (TextView) v.findViewById(R.id.OneOffTimer);
				
				onText.setText(sOnDateTime);
				offText.setText(sOffDateTime);
			}
		} else if ( taskT.nTaskType == 2 ) {
			
			// The astronomic layout reuses the same view ids as the weekly layout.
			v = inflater.inflate(R.layout.timer_set_custom_cell_astronomic, null);
			TextView onText = (TextView) v.findViewById(R.id.wOnTimer);
			TextView offText = (TextView) v.findViewById(R.id.wOffTimer);
			
			TextView SUN = (TextView) v.findViewById(R.id.wSUN);
			TextView MON = (TextView) v.findViewById(R.id.wMON);
			TextView TUE = (TextView) v.findViewById(R.id.wTUE);
			TextView WED = (TextView) v.findViewById(R.id.wWED);
			TextView THU = (TextView) v.findViewById(R.id.wTHU);
			TextView FRI = (TextView) v.findViewById(R.id.wFRI);
			TextView SAT = (TextView) v.findViewById(R.id.wSAT);
			
			SUN.setText(context.getString(R.string.SUN) + "  ");
			MON.setText(context.getString(R.string.MON) + "  ");
			TUE.setText(context.getString(R.string.TUE) + "  ");
			WED.setText(context.getString(R.string.WED) + "  ");
			THU.setText(context.getString(R.string.THU) + "  ");
			FRI.setText(context.getString(R.string.FRI) + "  ");
			SAT.setText(context.getString(R.string.SAT) + "  ");	
			
			// Same weekday bitmask mapping as the weekly program.
			if ((taskT.nDate & 0x40) != 0x40)
				SUN.setTextColor(Color.TRANSPARENT);
	
			if ((taskT.nDate & 0x20) != 0x20)
				MON.setTextColor(Color.TRANSPARENT);
	
			if ((taskT.nDate & 0x10) != 0x10)
				TUE.setTextColor(Color.TRANSPARENT);
	
			if ((taskT.nDate & 0x08) != 0x08)
				WED.setTextColor(Color.TRANSPARENT);
	
			if ((taskT.nDate & 0x04) != 0x04)
				THU.setTextColor(Color.TRANSPARENT);
	
			if ((taskT.nDate & 0x02) != 0x02)
				FRI.setTextColor(Color.TRANSPARENT);
	
			if ((taskT.nDate & 0x01) != 0x01)
				SAT.setTextColor(Color.TRANSPARENT);
			
			iStartAfterSecond = taskT.iStartAfterSecond;
			iEndAfterSecond = taskT.iEndAfterSecond;
			
			// The offset is shown as minutes and seconds: 1830 seconds gives 30:30.
			iStartAftMins = iStartAfterSecond / 60;
			iStartAftSecs = iStartAfterSecond % 60;
			
			iEndAftMins = iEndAfterSecond / 60;
			iEndAftSecs = iEndAfterSecond % 60;
			
			// Codes 0 to 3 pick sunrise or sunset and before or after; any other code leaves the
			// label null.
			switch(taskT.iStartAfter) {
				case 0: // sunrise before
					sStartAfterString = context.getString(R.string.Sunrise_Before);
					break;
				case 1: // sunrise after
					sStartAfterString = context.getString(R.string.Sunrise_After);
					break;
				case 2: // sunset before
					sStartAfterString = context.getString(R.string.Sunset_Before);
					break;
				case 3: // sunset after
					sStartAfterString = context.getString(R.string.Sunset_After);
					break;
			}
			
			switch(taskT.iEndAfter) {
				case 0: // sunrise before
					sEndAfterString = context.getString(R.string.Sunrise_Before);
					break;
				case 1: // sunrise after
					sEndAfterString = context.getString(R.string.Sunrise_After);
					break;
				case 2: // sunset before
					sEndAfterString = context.getString(R.string.Sunset_Before);
					break;
				case 3: // sunset after
					sEndAfterString = context.getString(R.string.Sunset_After);
					break;
			}

			// Formats the label followed by the offset, for example the sunrise-after text with
			// 15:00.
			onText.setText(String.format("%s %02d:%02d", sStartAfterString, iStartAftMins, iStartAftSecs));
			offText.setText(String.format("%s %02d:%02d", sEndAfterString, iEndAftMins, iEndAftSecs));

		} else if ( taskT.nTaskType == 3 ) {
		
			v = inflater.inflate(R.layout.timer_set_custom_cell_rdm_timer, null);
			TextView tv1Main = (TextView) v.findViewById(R.id.PowerPower);
			TextView tv1Detail = (TextView) v.findViewById(R.id.TimerAddSECStartDate);
			ImageView img = (ImageView) v.findViewById(R.id.imageViewRmdMode);
		
			// Vacation mode is recognized only when the range is exactly 2000-1-1 to 2099-1-1. Any
			// other range is shown as a security timer with its start and end date-times.
			boolean bHoli = true;
		
			if(taskT.iStartYear != 2000 ) {
				bHoli = false;
			}
		
			if(taskT.iStartMonths != 1 ) {
				bHoli = false;
			}
		
			if(taskT.iStartDay != 1 ) {
				bHoli = false;
			}
		
			if(taskT.iEndYear != 2099 ) {
				bHoli = false;
			}
		
			if(taskT.iEndMonths != 1 ) {
				bHoli = false;
			}
		
			if(taskT.iEndDay != 1 ) {
				bHoli = false;
			}
		
			if (bHoli ) {
				img.setImageResource(R.drawable.timer_set_holiday_hd);
				tv1Main.setText(context.getString(R.string.Vacation_Random));
				
				// nTaskMode picks the vacation window text; other values leave the layout's
				// default detail text.
				switch(taskT.nTaskMode) {
					case 0: // Night Timer:6pm-11pm
						tv1Detail.setText(context.getString(R.string.Night6pm11pm));
						break;
					case 1: // Day Timer:9am-11pm
						tv1Detail.setText(context.getString(R.string.Day9am11pm));
						break;
					case 2: // All Day Timer
						tv1Detail.setText(context.getString(R.string.All_day));
						break; 
				}
			} else {
				img.setImageResource(R.drawable.timer_set_security_hd);
				// Reuses the start and end date-time strings built above.
				tv1Main.setText(String.format("%s %s", context.getString(R.string.START_), sOnDateTime));
				tv1Detail.setText(String.format("%s %s", context.getString(R.string.END_), sOffDateTime));
			}
		} else {
			v = null;
		}

		return v;
	}
}
