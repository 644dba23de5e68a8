/*
 * Starts the app's first screens and keeps the plug list and message relay running while it lives.
 * onCreate reads the "UserLogin" preferences to choose between restoring a saved account, marking
 * the user logged in, or opening LoginActivity. It then builds the list, registers mainReceiver
 * and creates NetManager with handler. handler refills deviceList when the list changes and
 * rebroadcasts other replies by MsgType, while mainReceiver sends each screen command to
 * currentId. openDevice must run before a device screen opens, since it sets currentId and the
 * Global fields that screen reads.
 */
package com.elbenor.WiOn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.KabNetManager.NetManager;
import com.elbenor.hello.HelloActivity;
import com.elbenor.hello.LoginActivity;
import com.elbenor.kabDevice.kabInitializationDeviceActivity;
import com.elbenor.kabDevice.kabSettingsActivity;
import com.elbenor.kabDevice.kabTimeActivity;
import com.elbenor.unlimit.viewPage.IntroduceActivity;
import com.elrevex.net.FtNetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: owns the plug NetManager, lists its plugs and relays the device screens'
 * commands ("MainBroadcastReceiver") to it and its replies back to those screens.
 */
public class MainActivity extends Activity {
	static String logTag = "Myinfo";

	public static class NetworkItem {
		public String ssid;
		public String security;
		public int signal;
	}

	/**
	 * Created last in onCreate; mainReceiver is registered before it exists, and its onReceive
	 * runs on the main thread only after onCreate has returned.
	 */
	NetManager netManager = null;
	FtNetManager ftNetManager = null;
	Global app = null;
	SharedPreferences loginPrefs;
	// id (Settings.deviceId) of the plug the open device screen works on
	int currentId = 0;
	/**
	 * Kept as the same list object and refilled in place from netManager, because DeviceAdapter
	 * reads this field for every count, item and row.
	 */
	List<KabNetDefine.Settings> deviceList = new ArrayList<KabNetDefine.Settings>();
	ListView deviceListView;
	DeviceAdapter deviceAdapter;

	// NetManager's replies: 105/106 refresh the list, the rest go to the screen that waits for them
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MsgType picks the route, and the whole bundle is forwarded unchanged as the
			// broadcast's extras.
			Bundle bl = msg.getData();
			String action = null;
			switch (bl.getInt("MsgType")) {
			case 105:
			case 106:
				deviceList.clear();
				deviceList.addAll(netManager.getDeviceList());
				deviceAdapter.notifyDataSetChanged();
				break;
			case 108:
			case 109:
			case 110:
			case 111:
				action = "TimerSetBroadcastReceiver";
				break;
			case 115:
			case 117:
				action = "SettingsBroadcastReceiver";
				break;
			case 119:
			case 122:
				action = "SettingsKABDeviceBroadcastReceiver";
				// Any MsgType not listed leaves action null, so that reply is dropped here.
				break;
			}
			if (action != null) {
				Intent intent = new Intent(action);
				// Limits the broadcast to this app's own receivers.
				intent.setPackage(getPackageName());
				intent.putExtras(bl);
				sendBroadcast(intent);
			}
		}
	};

	// commands from the device screens, sent to the current plug
	BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bl = intent.getExtras();
			// The command code is the bundle's MsgType and the bundle itself carries the
			// parameters; the target is currentId, which stays 0 until openDevice has run.
			netManager.sendCommand(currentId, bl.getInt("MsgType"), bl);
		}
	};

	class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Final so the two button listeners capture this row's plug, not whichever row was
			// drawn last.
			final KabNetDefine.Settings s = deviceList.get(position);
			View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.main_row, null);
			((TextView) v.findViewById(R.id.textDeviceName)).setText(s.deviceName);
			((TextView) v.findViewById(R.id.textDeviceState)).setText(s.outState > 0 ? R.string.ON : R.string.OFF);
			v.findViewById(R.id.buttonTimer).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openDevice(s, kabTimeActivity.class);
				}
			});
			v.findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openDevice(s, kabSettingsActivity.class);
				}
			});
			return v;
		}
	}

	// makes s the current plug, sets what the device screens read, and opens one
	void openDevice(KabNetDefine.Settings s, Class<?> screen) {
		// Set before the screen starts so every command that screen broadcasts reaches this plug.
		currentId = s.deviceId;
		app.netDefine = s;
		app.deviceName = s.deviceName;
		app.deviceId = s.deviceIdText;
		app.firmwareVersion = s.versionText;
		// Global keeps the time zone as text, so the number is turned into a string here.
		app.timeZone = Integer.toString(s.timeZone);
		app.dstSetting = s.dstSetting;
		startActivity(new Intent(this, screen));
	}

	/**
	 * The flag goes as the only element of a string list under "user": "CancelFlag_NO" on first
	 * run, "CancelFlag_YES" from the help button.
	 */
	void showIntroduce(String flag) {
		ArrayList<String> user = new ArrayList<String>();
		user.add(flag);
		Intent intent = new Intent(this, IntroduceActivity.class);
		intent.putExtra("user", user);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_list);
		app = (Global) getApplicationContext();
		loginPrefs = getSharedPreferences("UserLogin", MODE_PRIVATE);
		SharedPreferences prefs = getSharedPreferences(AppConstants.sharedPrefsName, MODE_PRIVATE);
		// A missing key counts as a first run.
		app.firstRun = prefs.getBoolean("firstRun", true);

		// Started in reverse order: the last one started is on top, so the splash shows first,
		// then the intro, then the login screen.
		String user = loginPrefs.getString("user", "");
		if (!user.isEmpty()) {
			// A saved user name restores the account; without one, a positive "skip" counts as
			// logged in, and only when neither holds is LoginActivity opened with request code
			// 100.
			app.setAccount(user, loginPrefs.getString("pass", ""));
		} else if (loginPrefs.getInt("skip", 0) > 0) {
			app.loggedIn = true;
		} else {
			startActivityForResult(new Intent(this, LoginActivity.class), 100);
		}
		if (app.firstRun) {
			// Written synchronously before the intro opens, so the next launch reads false and
			// skips it.
			prefs.edit().putBoolean("firstRun", false).commit();
			showIntroduce("CancelFlag_NO");
		}
		startActivity(new Intent(this, HelloActivity.class));

		deviceListView = (ListView) findViewById(R.id.listDevices);
		deviceAdapter = new DeviceAdapter();
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KabNetDefine.Settings s = deviceList.get(position);
				// a plug in access-point mode is set up; any other is switched on or off
				if (s.mode == 1) {
					openDevice(s, kabInitializationDeviceActivity.class);
				} else {
					Bundle bl = new Bundle();
					// Toggles the switch: outState 3 sends 0 and outState 0 sends 1, while the
					// dimmer value is resent unchanged. currentId is left as it is.
					bl.putInt("ds_OutState", s.outState > 0 ? 0 : 1);
					bl.putInt("ds_DimmableValue", s.dimmableValue);
					netManager.sendCommand(s.deviceId, 106, bl);
				}
			}
		});
		findViewById(R.id.buttonHelp).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showIntroduce("CancelFlag_YES");
			}
		});

		IntentFilter filter = new IntentFilter("MainBroadcastReceiver");
		// The flag exists from API 33; with RECEIVER_NOT_EXPORTED only broadcasts from this app
		// are delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mainReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mainReceiver, filter);
		}

		netManager = new NetManager(this, handler);
		ftNetManager = new FtNetManager();
		DeviceStore.getInstance().initDevices(this, netManager, ftNetManager, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10001 logged in, 10002 skipped; LoginActivity has already set Global
		Log.d(logTag, "login result " + resultCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered before close so no screen command reaches a NetManager that is shutting
		// down.
		unregisterReceiver(mainReceiver);
		netManager.close();
	}
}
