/*
 * Application subclass holding app-wide state: the connected device's identity and settings,
 * account credentials, the loaded task list and the connection and login flags. Other code reads
 * and writes the public fields directly. The constructor sets the starting values.
 */
package com.elbenor.WiOn;

import android.app.Application;

import com.elbenor.KabNetManager.KabNetDefine;

import org.json.JSONArray;

public class Global extends Application {
	
	public KabNetDefine.Settings netDefine =null;
	
	public String address;
	public String deviceId;
	
	public String deviceName;
	public String firmwareVersion;
	public String timeZone;
	
	public int dstSetting;
	public int timeout;
	
	public String accountEmail;
	public String accountPassword;
	
	public JSONArray tasks;
	public boolean tasksLoaded;
	
	public boolean connected;
	public boolean loggedIn;
	
	public boolean firstRun;
	
	private String cookie;
	private String session;
	private int retryCount;
	
	public Global() {
		netDefine = null;
	
		address = null;
		deviceId = null;
		
		deviceName = null;
		firmwareVersion = null;
		timeZone = null;
		
		dstSetting = 0;
		timeout = 0;
		
		// Credentials start as empty strings rather than null.
		accountEmail = "";
		accountPassword = "";
		
		tasks = new JSONArray();
		tasksLoaded = false;
		
		connected = false;
		loggedIn = false;
		
		firstRun = true;
		
		cookie = "";
		session = "";
		retryCount = 0;
	}
	
	public void setAccount(String accountEmail, String accountPassword) {
		this.accountEmail = accountEmail;
		this.accountPassword = accountPassword;
	}

	public void setTasks(JSONArray tasks) {
		// A null argument is ignored, so tasks stays non-null and tasksLoaded turns true only when
		// a real array arrives.
		if ( null != tasks) {
			this.tasks = tasks;
			tasksLoaded = true;
		}
	}
}
