/*
 * Turns a list of timer records into list rows, picking one of four row layouts by each record's
 * type: weekly programmed (1), one-off date range (2), sun-relative astronomic (3) and random or
 * vacation (4). The constructor keeps the list by reference. getCount, getItem and getItemId read
 * that list directly. getView inflates a new row on each call and fills it from the record's
 * fields, with DateTimeUtils doing the time formatting. Day-of-week masks are shown by making the
 * labels of unset days transparent, so every label keeps its place in the row.
 */
package com.elbenor.kabDevice;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.KabNetManager.DateTimeUtils;
import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.WiOn.R;

import java.util.List;

/**
 * Its state is two references set once in the constructor. The list is not copied, so changes the
 * caller makes to it show up on the next getCount or getView.
 */
public class TimerCellAdapter extends BaseAdapter {
	/**
	 * Records are shown in list order. Every position passed to getView, getItem or getItemId
	 * indexes straight into this list, so it must lie in 0..size-1.
	 */
	private List<KabNetDefine.PacketBody> items;
	/**
	 * Used both to inflate the row layouts and to look up the localized day, sun-reference and
	 * timer-mode strings.
	 */
	private Context context;

	public TimerCellAdapter(Context context, List<KabNetDefine.PacketBody> items) {
		this.context = context;
		this.items = items;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so a record's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			View rootView;
			KabNetDefine.PacketBody item = items.get(position);
			
			LayoutInflater inflater = LayoutInflater.from(context);
			
			// Pads the position to width 2 and the task id to width 3, so per-row log lines line
			// up.
			Log.d("Myinfo","-------LiveView pos =" + String.format("%2d",position) + "" + " TaskID=" + String.format("%3d",item.taskId) + " TaskType=" + item.type);
				
			
			// Programmed weekly timer
			if(item.type == 1) {
				rootView = inflater.inflate(R.layout.timer_set_custom_cell_prog_tmer, null);
				TextView TimerOnTime = (TextView) rootView.findViewById(R.id.wOnTimer);
				TextView TimerOffTime = (TextView) rootView.findViewById(R.id.wOffTimer);
				
				TextView titleSun = (TextView) rootView.findViewById(R.id.wSUN);
				TextView titleMon = (TextView) rootView.findViewById(R.id.wMON);
				TextView titleTue = (TextView) rootView.findViewById(R.id.wTUE);
				TextView titleWed = (TextView) rootView.findViewById(R.id.wWED);
				TextView titleThr = (TextView) rootView.findViewById(R.id.wTHU);
				TextView titleFri = (TextView) rootView.findViewById(R.id.wFRI);
				TextView titleSat = (TextView) rootView.findViewById(R.id.wSAT);
			
			
		
	
				// Two trailing spaces after each day name keep the seven labels apart in the row.
				titleSun.setText(context.getString(R.string.SUN) + "  ");
				titleMon.setText(context.getString(R.string.MON)+ "  ");
				titleTue.setText(context.getString(R.string.TUE)+ "  ");
				titleWed.setText(context.getString(R.string.WED)+ "  ");
				titleThr.setText(context.getString(R.string.THU)+ "  ");
				titleFri.setText(context.getString(R.string.FRI)+ "  ");
				titleSat.setText(context.getString(R.string.SAT)+ "  ");
		
		
			

			
				// Type 1 fields are times of day only, so they are formatted without a date,
				// unlike the date-time fields used by type 2.
				String setOnTime = DateTimeUtils.formatTimeOfDay(item.startTime);
				String setOffTime = DateTimeUtils.formatTimeOfDay(item.endTime);
		
				TimerOnTime.setText(setOnTime);
				
				TimerOffTime.setText(setOffTime);
			
				// Day bits run from Sunday (0x40) to Saturday (0x01); unset days are hidden
				if((item.weekDays & 0x40) != 0x40)
					titleSun.setTextColor(Color.TRANSPARENT);
						
				// Example: weekDays = 0x41 keeps only Sunday (0x40) and Saturday (0x01) visible.
				// Here 0x41 & 0x20 is 0, so the Monday label goes transparent, and so do the
				// labels for Tuesday through Friday.
				if((item.weekDays & 0x20) != 0x20)
					titleMon.setTextColor(Color.TRANSPARENT);
					
				if((item.weekDays & 0x10) != 0x10)
					titleTue.setTextColor(Color.TRANSPARENT);
					
				if((item.weekDays & 0x08) != 0x08)
					titleWed.setTextColor(Color.TRANSPARENT);
					
				if((item.weekDays & 0x04) != 0x04)
					titleThr.setTextColor(Color.TRANSPARENT);
					
				if((item.weekDays & 0x02) != 0x02)
					titleFri.setTextColor(Color.TRANSPARENT);
					
				if((item.weekDays & 0x01) != 0x01)
					titleSat.setTextColor(Color.TRANSPARENT);
				
				return rootView;
			}
			else
			if(item.type == 2) {

				rootView = inflater.inflate(R.layout.timer_set_custom_cell_one_timer, null);

		
				TextView TimerOnTime = (TextView) rootView.findViewById(R.id.OneOnTimer);
				TextView TimerOffTime = (TextView) rootView.findViewById(R.id.OneOffTimer);
				

				
				// A one-off timer covers a single period, so both ends are shown as full
				// date-times.
				String setOnTime = DateTimeUtils.formatDateTime(item.startDateTime);
				String setOffTime = DateTimeUtils.formatDateTime(item.endDateTime);
		
				TimerOnTime.setText(setOnTime);
				
				TimerOffTime.setText(setOffTime);
			
				return rootView;
			}
			else
			if(item.type == 3)
			{
				// Astronomic rows reuse the weekly row's view ids. Their on and off texts are a
				// sun reference plus an offset instead of a clock time.
				rootView = inflater.inflate(R.layout.timer_set_custom_cell_astronomic, null);
				
				TextView TimerOnTime = (TextView) rootView.findViewById(R.id.wOnTimer);
				TextView TimerOffTime = (TextView) rootView.findViewById(R.id.wOffTimer);
				
				TextView titleSun = (TextView) rootView.findViewById(R.id.wSUN);
				TextView titleMon = (TextView) rootView.findViewById(R.id.wMON);
				TextView titleTue = (TextView) rootView.findViewById(R.id.wTUE);
				TextView titleWed = (TextView) rootView.findViewById(R.id.wWED);
				TextView titleThr = (TextView) rootView.findViewById(R.id.wTHU);
				TextView titleFri = (TextView) rootView.findViewById(R.id.wFRI);
				TextView titleSat = (TextView) rootView.findViewById(R.id.wSAT);
			
			
		
	
				// Same label layout as the weekly timer, but the day mask comes from sunWeekDays instead
				// of weekDays.
				titleSun.setText(context.getString(R.string.SUN) + "  ");
				titleMon.setText(context.getString(R.string.MON)+ "  ");
				titleTue.setText(context.getString(R.string.TUE)+ "  ");
				titleWed.setText(context.getString(R.string.WED)+ "  ");
				titleThr.setText(context.getString(R.string.THU)+ "  ");
				titleFri.setText(context.getString(R.string.FRI)+ "  ");
				titleSat.setText(context.getString(R.string.SAT)+ "  ");
				
			
				// Day bits run from Sunday (0x40) to Saturday (0x01); unset days are hidden
				if((item.sunWeekDays & 0x40) != 0x40)
					titleSun.setTextColor(Color.TRANSPARENT);
						
				if((item.sunWeekDays & 0x20) != 0x20)
					titleMon.setTextColor(Color.TRANSPARENT);
					
				if((item.sunWeekDays & 0x10) != 0x10)
					titleTue.setTextColor(Color.TRANSPARENT);
					
				if((item.sunWeekDays & 0x08) != 0x08)
					titleWed.setTextColor(Color.TRANSPARENT);
					
				if((item.sunWeekDays & 0x04) != 0x04)
					titleThr.setTextColor(Color.TRANSPARENT);
					
				if((item.sunWeekDays & 0x02) != 0x02)
					titleFri.setTextColor(Color.TRANSPARENT);
					
				if((item.sunWeekDays & 0x01) != 0x01)
					titleSat.setTextColor(Color.TRANSPARENT);
				
				
				
				// Offsets are stored in seconds
				int setOnHours		= item.startOffset  / 3600;
				// Seconds left over are dropped. Example: startOffset = 5430 gives 1 h and (5430 %
				// 3600) / 60 = 30 min, shown as 01:30.
				int setOnMinute		= (item.startOffset % 3600)/60;
				// The off offset is split the same way. Hours are not wrapped at 24, so endOffset
				// = 90000 shows as 25:00.
				int setOffHours		= item.endOffset  / 3600;
				int setOffMinute	= (item.endOffset % 3600)/60;

				String onReference, offReference;
				
				// startReference sets the on-time reference: 0 before sunrise, 1 after sunrise, 2 before
				// sunset, 3 after sunset. Any other value leaves onReference null.
				switch(item.startReference)
				{
				case 0:
					 onReference = context.getString(R.string.Sunrise_Before);
					break;
				case 1:
					 onReference = context.getString(R.string.Sunrise_After);
					break;
				case 2:
					 onReference = context.getString(R.string.Sunset_Before);
					break;
				case 3:
					 onReference = context.getString(R.string.Sunset_After);
					break;
				default :
					onReference=null;
				}
				
				// endReference uses the same 0 to 3 mapping for the off time.
				switch(item.endReference)
				{
				case 0:
					 offReference = context.getString(R.string.Sunrise_Before);
					break;
				case 1:
					 offReference = context.getString(R.string.Sunrise_After);
					break;
				case 2:
					 offReference = context.getString(R.string.Sunset_Before);
					break;
				case 3:
					 offReference = context.getString(R.string.Sunset_After);
					break;
				default :
					offReference=null;
				}
				
				// Example: startReference 3 with startOffset 1800 shows the Sunset_After string
				// followed by 00:30.
				TimerOnTime.setText(String.format("%s %02d:%02d", onReference, setOnHours, setOnMinute));
				TimerOffTime.setText(String.format("%s %02d:%02d", offReference, setOffHours, setOffMinute));
				
				return rootView;
			}
			else
			if(item.type == 4)
			{
				rootView = inflater.inflate(R.layout.timer_set_custom_cell_rdm_timer, null);
				
				// The row has three views: a title line, a second text line and an icon that tells
				// vacation mode from a dated security timer.
				TextView titleText =(TextView)rootView.findViewById(R.id.PowerPower);
				TextView TimerDate =(TextView)rootView.findViewById(R.id.TimerAddSECStartDate);
				ImageView modeImage = (ImageView) rootView.findViewById(R.id.imageViewRmdMode);
				
				
				// A range from 2000-01-01 to 2099-01-01 marks a vacation (random) timer
				boolean holiday = (item.randomStart == 946684800L) & (item.randomEnd == 4070908800L);
				
				String starttime = null;
				String endtime = null;
				
				if(holiday)
				{
					// Vacation mode shows the holiday icon and a fixed title, and formats no start
					// or end date.
					modeImage.setImageResource(R.drawable.timer_set_holiday_hd);
					starttime = null;
					endtime = null;
					titleText.setText(context.getString(R.string.Vacation_Random));
				}
				else
				{
					modeImage.setImageResource(R.drawable.timer_set_security_hd);
					starttime = DateTimeUtils.formatDateTime(item.randomStart);
					endtime = DateTimeUtils.formatDateTime(item.randomEnd);
					// The title carries the start date. The end date goes on the second line
					// below.
					titleText.setText(String.format("%s %s",context.getString(R.string.START_),starttime));
					
				}
				
				
				// randomMode picks the daily window: 0 night, 1 day, 2 all day. Other values leave the
				// layout's own text in place.
				switch(item.randomMode)
				{
				case 0:
					TimerDate.setText(String.format("%s",context.getString(R.string.Night6pm11pm)));
					break;
				case 1:
					TimerDate.setText(String.format("%s",context.getString(R.string.Day9am11pm)));
					break;
				case 2:
					TimerDate.setText(String.format("%s",context.getString(R.string.All_day)));
					break;
				}
				// This comes after the mode switch, so for a dated timer the end date replaces the
				// mode text set just above. Only vacation rows keep the mode text.
				if(!holiday)
					TimerDate.setText(String.format("%s %s",context.getString(R.string.END_),endtime));
				
				return rootView;
			}
			else
			{
				return null;
			}
	}


}
