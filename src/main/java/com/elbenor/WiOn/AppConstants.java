package com.elbenor.WiOn;

public class AppConstants {
	/**
	 * Package-private, so only code in com.elbenor.WiOn can read it.
	 */
	static String sharedPrefsName="Myinfo";
	public static  boolean enabled=true;

}
