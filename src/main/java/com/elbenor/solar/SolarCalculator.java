/*
 * Estimates sunrise and sunset clock times from a date, latitude, longitude and UTC offset.
 * computeSunTimes gets a day count from julianDay and the sun's ecliptic longitude from
 * eclipticLongitude, then derives declination, an equation-of-time term and the sunrise hour
 * angle. Hour values and day length go into static fields, so every instance sees the latest
 * call's results.
 */
package com.elbenor.solar;

public class SolarCalculator {
	public int sunriseSeconds;
	public int sunsetSeconds;
	public static double sunriseHour = 0.0;
	public static double sunsetHour = 0.0;
	// day length in hours (hour angle in degrees / 7.5)
	public static double dayLengthHours;

	// reduces an angle to the range [0, 2*PI)
	double wrapRadians( double radians )
	{
		// Example: -PI/2 gives cycles -0.25 and scaled -PI/2, and the final step adds 2*PI to
		// return 3*PI/2.
		double cycles = radians / Math.PI / 2;
		double fraction = cycles - (long)cycles;
		double scaled = Math.PI * 2 * fraction;
		return scaled < 0? scaled + Math.PI * 2: scaled;
	}

	double sunriseHourAngle( double latitude, double declination )
	{
		// declination shifted by a fixed offset towards the latitude's hemisphere
		double arg1 = Math.tan( declination + (latitude < 0? -0.014515321612419507: 0.014515321612419507) )
				* Math.tan( latitude * 0.017453292519943295 );
		// Clamping keeps asin in range when the sun never sets or never rises, so the hour angle
		// becomes PI or 0.
		if( arg1 > 0.99999 ) arg1 = 1.0;
		if( arg1 < -0.99999 ) arg1 = -1.0;
		double a = Math.asin( arg1 );
		return a + Math.PI/2;
	}

	double julianDay( int year, int month, int day, float localHours )
	{
		// days counted from the J2000 epoch
		double JD = (275*month)/9 + day + year*367L - (7*((month + 9)/12 + year))/4;
		return JD - 730531.5 + localHours/24.0;
	}

	public void computeSunTimes( double year, double month, double day, double latitude, double longitude, double UTCoffset ) {
		double JD = julianDay( (int)year, (int)month, (int)day, 12.0f );
		double eclLong = eclipticLongitude( JD );
		double obliquity     = 0.4090877233749509 - JD * 6.981317007977318e-09;	 // obliquity of the ecliptic, radians

		double sin_long = Math.sin(eclLong), sin_obliquity = Math.sin(obliquity);
		double cos_long = Math.cos(eclLong), cos_obliquity = Math.cos(obliquity);

		// equatorial(L,B)
		double alpha = Math.atan2(cos_obliquity*sin_long,cos_long);
		double delta = Math.asin(sin_obliquity*sin_long);

		// equation of time, in minutes
		double lambda = sunLongitude;
		double ST = lambda - alpha;
		ST = lambda<Math.PI?ST+2*Math.PI:ST;
		// Example: ST equal to 2*PI gives 0 minutes, and ST equal to PI gives 720.
		double solarTime = (1-ST/(2*Math.PI))*1440;

		double hourAngle = sunriseHourAngle( latitude, delta ); // radians
		double sunriseEquivalentAngle = civilTwilightAngle( latitude, delta );
		double duskAngle= sunriseEquivalentAngle - hourAngle;
		double duskHours = 12 * duskAngle / Math.PI;
		// Degrees divided by 7.5 give hours because the day spans twice the hour angle at 15
		// degrees per hour, so PI/2 gives 90 degrees and 12 hours.
		dayLengthHours= 180/Math.PI*hourAngle;
		dayLengthHours/= 7.50;
		if (dayLengthHours < 1e-4)
			dayLengthHours= 0.0;

		// Half the day length, so sunrise and sunset sit evenly around noon shifted by offset,
		// longitude and solarTime.
		double hours = 12 * hourAngle / Math.PI;
		double sunrise = 12 - hours + UTCoffset - longitude / 15 + solarTime / 60;
		double sunset  = 12 + hours + UTCoffset - longitude / 15 + solarTime / 60;

		// comparisons whose results are not used
		double declinationDegrees = 180.0/Math.PI * delta;
		int latitudeSide = latitude < declinationDegrees? -1: latitude == declinationDegrees? 0: 1;
		double dawn = sunrise - duskHours;
		int dawnPastMidnight = dawn > 24.0? 1: dawn == 24.0? 0: -1;
		double dusk = duskHours + sunset;
		int duskPastMidnight = dusk > 24.0? 1: dusk == 24.0? 0: -1;

		// Only one day is removed from values above 24, and values below zero are left unchanged.
		sunriseHour = sunrise>24?sunrise-24:sunrise;
		sunsetHour = sunset>24?sunset-24:sunset;

		// The cast truncates to whole seconds, so 6.5 hours gives 23400.
		sunriseSeconds= (int)(sunriseHour * 3600);
		sunsetSeconds= (int)(sunsetHour * 3600);
	}

	public static double sunLongitude, meanAnomaly;
	char[] symbols = {};

	// sun's ecliptic longitude in radians
	double eclipticLongitude( double JD ) {
		sunLongitude = wrapRadians( 0.017202792393721557 * JD + 4.894967873435816 );
		meanAnomaly = wrapRadians ( JD * 0.017201970343643867 + 6.240040768070287 );	/* mean anomaly */
		return (wrapRadians( sunLongitude + Math.sin(meanAnomaly) * 0.03342305517569141 + Math.sin(meanAnomaly*2) * 0.00034906585039886593 ));
	}

	double civilTwilightAngle( double latitude, double declination )
	{
		// declination shifted by 6 degrees towards the latitude's hemisphere
		double arg1 = Math.tan( declination + (latitude < 0? -0.10471975511965978: 0.10471975511965978) )
				* Math.tan( latitude * 0.017453292519943295 );
		if( arg1 > 0.99999 ) arg1 = 1.0;
		double a = Math.asin( arg1 );
		return a + Math.PI/2;
	}

}
