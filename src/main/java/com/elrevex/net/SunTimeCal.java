/*
 * Computes local sunrise and sunset hours and minutes for a date and a whole-degree latitude and
 * longitude, using a low-precision solar position model. FtAstromicTime starts from UT 180 degrees
 * (noon, with 360 degrees per day). It turns the date into Julian centuries since 2000 through
 * days and t_century, then derives the Sun's mean anomaly, longitude, obliquity and declination,
 * the Greenwich hour angle, and the hour angle at sunAltitude. result_rise and result_set repeat
 * that chain with each new time estimate until two estimates in a row differ by less than 0.1
 * degree. The result is converted from degrees to hours, shifted by Zone, and split into the hour
 * and minute fields of the caller's RetTime.
 */
package com.elrevex.net;

public class SunTimeCal {
	
	private int month[] = new int[12];
	/* 平年月份天数数组 */
	private int days_of_month_1[] = new int[12];
	/* 闰年月份天数数组 */
	private int days_of_month_2[] = new int[12];
	/* π */
	public static double PI= 3.1415926;
	/**
	 * This is the altitude in degrees that the Sun's centre must reach; it is passed as h0 to
	 * hourAngle for both events.
	 */
	private double sunAltitude = -0.833;

	/**
	 * Index 0 is January; days() picks one table or the other by leap_year.
	 */
	public SunTimeCal() {
		days_of_month_1[0] = 31;
		days_of_month_1[1] = 28;
		days_of_month_1[2] = 31;
		days_of_month_1[3] = 30;
		days_of_month_1[4] = 31;
		days_of_month_1[5] = 30;
		days_of_month_1[6] = 31;
		days_of_month_1[7] = 31;
		days_of_month_1[8] = 30;
		days_of_month_1[9] = 31;
		days_of_month_1[10] = 30;
		days_of_month_1[11] = 31;

		days_of_month_2[0] = 31;
		days_of_month_2[1] = 29;
		days_of_month_2[2] = 31;
		days_of_month_2[3] = 30;
		days_of_month_2[4] = 31;
		days_of_month_2[5] = 30;
		days_of_month_2[6] = 31;
		days_of_month_2[7] = 31;
		days_of_month_2[8] = 30;
		days_of_month_2[9] = 31;
		days_of_month_2[10] = 30;
		days_of_month_2[11] = 31;
	}

	/* 计算世纪 */
	private double t_century(int days, double UT) {
		// UT is in degrees, so UT/360 is the fraction of a day, and dividing by 36525 days gives
		// Julian centuries; for example, days 1 and UT 180 give 1.5/36525.
		return (days + UT/360)/36525;
	}

	/* 承上，计算太阳平近点角、太阳几何平均黄经等参数 */
	private double G_sun(double c) {
		// The angles here and in L_sun are never reduced to 0–360; the sine calls accept any size.
		return 357.528 + 35999.05 * c;
	}

	private double L_sun(double c) {
		return 280.46 +  36000.77 * c;
	}


	/* 以下计算各值 */
	/* 黄经（度）：黄赤交角  */
	private double earth_tilt(double c) {
		return 23.4393-0.013*c;
	}


	/* 承上，黄经（度）：地心黄经 */
	private double ecliptic_longitude(double Ls, double Gs) {
		// Adds two sine correction terms of the mean anomaly to the mean longitude; everything is
		// in degrees and is converted to radians only inside Math.sin.
		return Ls + 1.915*Math.sin(PI*Gs/180) + 0.02*Math.sin(PI*2*Gs/180);
	}


	/* 承上，纬度（度）：太阳赤纬  */
	private double sun_deviation(double Ep, double Lambda) {
		// sin(Ep) * sin(Lambda) never exceeds sin(Ep), so the declination stays within about ±23.44 degrees.
		return 180/PI*Math.asin(Math.sin(PI/180*Ep)*Math.sin(PI/180*Lambda));
	}


	/* 以下计算太阳升起、落下的格林尼治时角  */
	/* 承上，经度：格林尼治时角 */
	private double GHA(double UT, double Gs, double Lambda){
		// Subtracting 180 puts UT 180 (noon) near zero. The Gs terms repeat those of
		// ecliptic_longitude with the opposite sign, and two more terms use twice and four times
		// Lambda.
		return UT - 180 - 1.915*Math.sin(PI*Gs/180) - 0.02*Math.sin(PI*2*Gs/180) + 2.466*Math.sin(PI*2*Lambda/180) - 0.053*Math.sin(PI*4*Lambda/180);
	}


	/* 承上，经度：时角 */
	private double hourAngle(double h0, double fi, double Delta){
		// When the Sun never reaches h0 that day, the acos argument leaves [-1, 1] and the result becomes
		// NaN. The int casts in FtAstromicTime then turn it into 0.
		return 180/PI*Math.acos((Math.sin(PI*h0/180)-Math.sin(PI*fi/180)*Math.sin(PI*Delta/180))/(Math.cos(PI*fi/180)*Math.cos(PI*Delta/180)));
	}


	/* 计算当年当月当日的总天数 */
	private int days(int year, int month, int day) {
		// Counts days so that 1 January 2000 is day 1; for example, 1 March 2001 is 366 + 31 + 28
		// + 1 = 426. Years at or before 2000 add no whole years, and month is expected to be 1–12.
		int i, total;

		total = 0;
		for (i=2000; i<year;i++) {
			if (leap_year(i)==1) total = total+366;
			else total = total+365;
		}
		if (leap_year(year)==1) {
			for (i=0; i<month-1; i++) {
				total = total + this.days_of_month_2[i];
			}
		}else {
			for (i=0; i<month-1; i++) {
				total = total + this.days_of_month_1[i];
			}
		}
		total = total + day;
		return total;
	}



	/* 判断是否闰年 */
	private int leap_year(int year) {
		// Applies the Gregorian rule: 2024 and 2000 are leap years, but 1900 is not.
		if ((year%4 == 0 && year%100 != 0)|| year%400 == 0)
			return 1 ;
		else
			return 0;
	}


	/* 计算日出时间函数 */
	private double UT_rise(double UT, double GH, double GMTzone, double t) {
		// The GMTzone parameter receives the longitude in degrees from FtAstromicTime; t is
		// subtracted here, while UT_set adds it.
		return UT - (GH+GMTzone+t);
	}


	/* 计算日落时间函数 */
	private double UT_set(double UT, double GH, double GMTzone, double t) {
		return UT - (GH+GMTzone-t);
	}


	/* 计算时区函数 */
	private int Zone(double lng) {
		// Truncates toward zero and then steps one away from zero: 116 gives 7 + 1 = 8, -75 gives
		// -5 - 1 = -6, and 0 gives 1.
		if (lng >= 0) {
			return (int)(lng/15)+1;
		}else {
			return (int)(lng/15)-1;
		}
	}


	/* 以下获取日出时间结果  */
	private double result_rise(double UT, double calUt, double GMTzone, double fi, int year, int month, int day) {
		// Recomputes the rise time at the current estimate and recurses with the old estimate as
		// calUt, until the two differ by under 0.1 degree (24 seconds). A NaN estimate makes this
		// comparison false, so the recursion stops and NaN is returned.
		if ( ((UT>=calUt) ? (UT-calUt) : (calUt-UT)) >= 0.1 ) {//判断时间精度
			double newUT = UT_rise(UT, GHA(UT, G_sun(t_century(days(year,month,day),UT)), ecliptic_longitude(L_sun(t_century(days(year,month,day),UT)),G_sun(t_century(days(year,month,day),UT)))), GMTzone, hourAngle(sunAltitude, fi, sun_deviation(earth_tilt(t_century(days(year,month,day),UT)), ecliptic_longitude(L_sun(t_century(days(year,month,day),UT)),G_sun(t_century(days(year,month,day),UT))))));
			newUT = result_rise(newUT, UT, GMTzone, fi, year, month, day);
			UT = newUT;
		}
		return UT;
	}
	
	
	/* 以下获取日落时间结果 */
	private double result_set(double UT, double calUt, double GMTzone, double fi, int year, int month, int day) {
		if (((UT>=calUt) ? (UT-calUt) : (calUt-UT)) >= 0.1) {
			double newUT = UT_set(UT, GHA(UT, G_sun(t_century(days(year,month,day),UT)), ecliptic_longitude(L_sun(t_century(days(year,month,day),UT)),G_sun(t_century(days(year,month,day),UT)))), GMTzone, hourAngle(sunAltitude, fi, sun_deviation(earth_tilt(t_century(days(year,month,day),UT)), ecliptic_longitude(L_sun(t_century(days(year,month,day),UT)),G_sun(t_century(days(year,month,day),UT))))));
			// Runs the same iteration as result_rise, but with UT_set.
			newUT = result_set(newUT, UT, GMTzone, fi, year,month, day);
			UT = newUT;
		}
		return UT;
	}


	/* 返回信息接口结构 */
	
	public static class RetTime {
		
		/**
		 * FtAstromicTime fills these with truncated local hours and minutes.
		 */
		public int riseH = 0;
		public int riseM = 0;
		
		public int setH = 0;
		public int setM = 0;
	}

	/* 结果返回 */
	public void FtAstromicTime(int year, int month, int day, int ilatitude, int ilongitude, RetTime fRetBuf) {

		double result_rise,result_set;
		
		// The first estimate, made at UT 180, is checked against calUt 180. Latitude goes in as fi
		// and longitude as GMTzone.
		result_rise=result_rise(UT_rise(180, GHA(180, G_sun(t_century(days(year,month,day),180)), ecliptic_longitude(L_sun(t_century(days(year,month,day),180)),G_sun(t_century(days(year,month,day),180)))), ilongitude, hourAngle(sunAltitude, ilatitude, sun_deviation(earth_tilt(t_century(days(year,month,day),180)), ecliptic_longitude(L_sun(t_century(days(year,month,day),180)),G_sun(t_century(days(year,month,day),180)))))), 180, ilongitude, ilatitude, year, month, day);
		
		
		result_set=result_set(UT_set(180, GHA(180, G_sun(t_century(days(year,month,day),180)), ecliptic_longitude(L_sun(t_century(days(year,month,day),180)),G_sun(t_century(days(year,month,day),180)))), ilongitude, hourAngle(sunAltitude, ilatitude, sun_deviation(earth_tilt(t_century(days(year,month,day),180)), ecliptic_longitude(L_sun(t_century(days(year,month,day),180)),G_sun(t_century(days(year,month,day),180)))))), 180, ilongitude, ilatitude, year, month, day);

		// Dividing degrees by 15 gives hours UT, and adding Zone gives local hours; minutes are
		// the fractional part times 60, and both are truncated. For example, result_rise -22.5
		// with Zone 8 gives 6.5, that is 6 h 30 min.
		fRetBuf.riseH = (int) (result_rise/15+Zone(ilongitude)); /* 日出时 */
		fRetBuf.riseM = (int) ((result_rise/15+Zone(ilongitude)-(int)(result_rise/15+Zone(ilongitude)))*60); /* 日出分 */
		fRetBuf.setH = (int) (result_set/15+Zone(ilongitude)); /* 日落时 */
		fRetBuf.setM = (int) ((result_set/15+Zone(ilongitude)-(int)(result_set/15+Zone(ilongitude)))*60) ; /* 日落分 */
	}
}
