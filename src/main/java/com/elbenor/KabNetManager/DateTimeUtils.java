/*
 * Converts calendar dates to Unix epoch seconds and formats epoch seconds and times of day as
 * US-style month/day/year and 12-hour strings. Every Calendar here is created in GMT, so results
 * do not depend on the device's zone. Each method builds its own Calendar, so the methods share no
 * state and can be called in any order.
 */
package com.elbenor.KabNetManager;

import java.util.Calendar;
import java.util.TimeZone;

public class DateTimeUtils {
	public static long toEpochSeconds(int iYear, int iMonth, int iDay) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Zeroing first clears the hour, minute, second and millisecond fields, which set(year,
		// month, day) leaves untouched; without it the result would carry the current time of day.
		c.setTimeInMillis(0);
		// iMonth is zero-based as Calendar expects, so toEpochSeconds(1970, 0, 2) returns 86400.
		c.set(iYear, iMonth, iDay);
		return c.getTimeInMillis() / 1000;
	}
	
	// 0 => 12:00 AM
	public static String formatTimeOfDay(int seconds) {
		// seconds counts from midnight: 45000 gives hour 12 and minute 30, printed as 12:30 PM,
		// while hour 0 prints as 12 AM.
		int hour = seconds / 3600;
		int minute = (seconds % 3600) / 60;
		
		String timeString;
		if ( hour < 12 ) {
			if ( 0 == hour ) {
				hour = 12;
			}
			timeString = String.format("%02d:%02d AM", hour, minute);
		} else {
			if ( hour > 12 ) {
				hour -= 12;
			}
			timeString = String.format("%02d:%02d PM", hour, minute);
		}
		
		return timeString;
	}
	
	// 0 => 01/01/1970
	public static String formatDate(long timestamp) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(timestamp * 1000);
		
		int Year = c.get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added for display.
		int Month = c.get(Calendar.MONTH) + 1;
		int Day = c.get(Calendar.DATE);
	
		return String.format("%02d/%02d/%04d", Month, Day, Year);
	}

	public static int getYear(long timestamp) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(timestamp * 1000);
		
		return c.get(Calendar.YEAR);
	}

	public static int getMonth(long timestamp) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(timestamp * 1000);
		
		// Unlike formatDate, this returns the zero-based Calendar month, so January is 0.
		return c.get(Calendar.MONTH);
	}

	public static int getDayOfMonth(long timestamp) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(timestamp * 1000);
		
		return c.get(Calendar.DAY_OF_MONTH);
	}
	
	// 0 => 01/01/1970 12:00 AM
	public static String formatDateTime(long timestamp) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(timestamp * 1000);
		
		int Year = c.get(Calendar.YEAR);
		int Month = c.get(Calendar.MONTH) + 1;
		int Day = c.get(Calendar.DATE);
		
		int Hour = c.get(Calendar.HOUR_OF_DAY);
		int Minute = c.get(Calendar.MINUTE);
		c.get(Calendar.SECOND);
		
		String dateString;
		// Same 12-hour rule as formatTimeOfDay: hour 0 becomes 12 AM, 12 stays PM, and 13 to 23
		// drop by twelve.
		if ( Hour < 12 ) {
			if ( 0 == Hour ) {
				Hour = 12;
			}
			
			dateString = String.format("%02d/%02d/%04d %02d:%02d AM", Month, Day, Year,
										Hour, Minute);
		} else {
			if ( Hour > 12 ) {
				Hour -= 12;
			}
			
			dateString = String.format("%02d/%02d/%04d %02d:%02d PM", Month, Day, Year,
										Hour, Minute);
		}
		
		return dateString;
	}
}
