/*
 * Runs a device setup flow on screen: it asks for a list of Wi-Fi networks, lets the user pick
 * one, collects a device name, a router password and a region number, and turns that number into
 * coordinates from a SQLite file on the device. Requests go out as broadcasts with action
 * "MainBroadcastReceiver" and an integer MsgType, and replies come back through settingsReceiver
 * on action "SettingsKABDeviceBroadcastReceiver". Once the settings are sent, bootStatePoller
 * polls once a second and watches the phone's own IP addresses; a reply or the loss of the device
 * subnet address stores the device record in shared preferences and restarts the app. Screens are
 * swapped with setContentView, so the view fields point only at widgets of the layout shown last.
 */
package com.elbenor.kabDevice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.WiOn.Global;
import com.elbenor.WiOn.MainActivity;
import com.elbenor.WiOn.R;
import com.elbenor.WiOn.WifiListAdapter;
import com.elbenor.hello.LoginActivity;
import com.elbenor.solar.SolarCalculator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class kabInitializationDeviceActivity extends Activity {

    EditText passwordInput;
    TextView routerLabel;
    TextView passwordLabel;
    /**
     * Copied from the input fields on save or Enter; they survive screen swaps and refill the form
     * when showSettingsScreen is called with reuseState true.
     */
    String zipCode;
    String deviceName;
    String wifiSsid;
    String wifiPassword;
    TextView sunText;
    Button saveButton;
    /**
     * Number used in the last lookup; 0 means no number is held, and the zip field's focus handler
     * uses 0 to decide between clearing the field and putting the bare number back.
     */
    int zipNumber;
    /**
     * Mirrors locationInfo.found from the last lookup; the save button stops when it is false.
     */
    boolean cityFound;
    /**
     * True while the settings form is shown; the zip focus handler shows its empty-field prompt
     * only while it is true, and Back clears it before leaving.
     */
    public boolean inSetupScreen;
    ProgressDialog progressDialog;
    SharedPreferences devicePrefs;
    ImageButton updateButton;
    ImageButton cancelButton;
    ListView networkList;
    TextView titleText;
    ImageButton backButton;
    RadioButton usaRadio;
    RadioButton canadaRadio;
    RadioButton otherRadio;
    TextView zipPromptText;
    EditText zipCodeInput;
    EditText aliasInput;
    EditText ssidInput;
    /**
     * Result of queryLocation; found stays false and the numbers stay 0 when no row matches or the
     * lookup throws.
     */
    public class LocationInfo {
        public boolean found = false;
        public String stateName = "";
        public String cityName = "";
        public int zip = 0;
        public double latitude = 0.0;
        public double longitude = 0.0;
        public double timeZoneOffset = 0.0;
        public byte dstFlag = 0;
    }
    TextView statusText = null;
    Spinner spinner = null;
    EditText spareInput = null;
    EditText spareInputF = null;
    EditText spareInputG = null;
    Button spareButton = null;
    String initialSsid = null;
    /**
     * Consecutive bootStatePoller runs that found none of the device subnet addresses; reset to 0
     * as soon as one is seen.
     */
    int successCount = 0;
    String pendingName = null;
    TextView infoText = null;
    WifiListAdapter networkAdapter = null;
    boolean pending = false;
    TextView deviceNameLabel;
    /**
     * ssidNames gets the sorted SSIDs appended after every scan reply, networkItems backs the
     * visible list, and seenSsids holds the SSIDs already added so a later reply doesn't add them
     * twice.
     */
    private List<String> ssidNames = new ArrayList<>();
    private List<MainActivity.NetworkItem> networkItems = new ArrayList<>();
    private List<String> seenSsids = new ArrayList<>();
    private ArrayAdapter<String> ssidArrayAdapter= null;
    String sunInfo= null;
    String spareText = null;
    String spareTextM = null;
    ImageButton spareImageButton = null;
    /**
     * Set together by the radio buttons: "001"/0, "002"/1, "003"/2. regionType picks the lookup
     * table in queryLocation, and "001" alone turns on DstSetting in sendSettings.
     */
    String regionCode = null;
    byte regionType = 0;
    LinearLayout setupLayout = null;
    /**
     * Keeps scanRunnable repeating; the 122 reply clears it.
     */
    boolean scanning = false;
    static String LOG_TAG = "Myinfo" ;
    /**
     * Read once when the class is initialized, so later changes to LoginActivity.testMode are not
     * seen here.
     */
    static public boolean demoMode = LoginActivity.testMode; // demo mode 開關


    LocationInfo locationInfo = null;
    Handler mainHandler = new Handler();
    Handler uiHandler = new Handler();
    Handler scanHandler = new Handler();
    Handler broadcastHandler = new Handler();
    Handler dialogHandler = new Handler();
    /**
     * Controls dialogDismissRunnable: while true it keeps rescheduling instead of closing the
     * dialog.
     */
    boolean keepWaiting = false;
    Handler timerHandler = new Handler();
    Handler retryHandler = new Handler();
    Handler idleHandler = new Handler();
    Global app = null;

    /**
     * Opens the database file on each call and closes it before returning. Type 0 matches
     * usa_zip.zip and type 1 matches canada_area.area, both against the number in decimal; type 2
     * fills fixed values without a query. Any exception is logged and swallowed, so callers always
     * get an object and must check found.
     */
    public LocationInfo queryLocation(int zip, Byte type) {
        LocationInfo info = new LocationInfo();
        try {
            // If the asset copy never succeeded, openOrCreateDatabase makes an empty database, the
            // query then throws, and the catch leaves found false.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getAstronomicDbPath(), null);

            if(type == 0) {
                String[] args = new String[1];
                // The argument has no leading zeros because the caller already parsed the text to
                // an int: a typed 02134 is searched as 2134.
                args[0] = String.format("%d", zip);
                Cursor cursor = db.query(
                        "usa_zip",
                        new String[]{
                                "id",
                                "state",
                                "city",
                                "zip",
                                "latitude",
                                "longitude",
                                "timezone",
                                "dst"
                        },
                        "zip=?", args, null, null, null
                );
                // When several rows match, each one overwrites info, so the last row read wins.
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String state = cursor.getString(cursor.getColumnIndex("state"));
                    String city = cursor.getString(cursor.getColumnIndex("city"));
                    String zipString = cursor.getString(cursor.getColumnIndex("zip"));
                    String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                    String timeZoneOffset = cursor.getString(cursor.getColumnIndex("timezone"));
                    String dstFlag = cursor.getString(cursor.getColumnIndex("dst"));
                    Log.d("Myinfo", "id:" + id + ",state:" + state + ",city:" + city + ",zip:" + zipString + ",latitude:" + latitude + ",longitude:" + longitude + ",timezone:" + timeZoneOffset + ",dst:" + dstFlag);
                    info.found = true;
                    info.stateName = state;
                    info.cityName = city;
                    info.zip = Integer.parseInt(zipString);
                    // Parsed as float and widened to double, so coordinates keep only float
                    // precision.
                    info.latitude = Float.parseFloat(latitude);
                    info.longitude = Float.parseFloat(longitude);
                    info.timeZoneOffset = Float.parseFloat(timeZoneOffset);
                    info.dstFlag = (byte) Integer.parseInt(dstFlag);
                }
                cursor.close();
            }

            if(type == 1) {
                String[] args = new String[1];
                args[0] = String.format("%d", zip);
                Cursor cursor = db.query(
                        "canada_area",
                        new String[]{
                                "id",
                                "city",
                                "area",
                                "latitude",
                                "longitude",
                                "timezone"
                        },
                        "area=?", args, null, null, null
                );
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String city = cursor.getString(cursor.getColumnIndex("city"));
                    String area = cursor.getString(cursor.getColumnIndex("area"));
                    String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                    String timeZoneOffset = cursor.getString(cursor.getColumnIndex("timezone"));
                    Log.d("Myinfo", "id:" + id + ",city:" + city + ",zip:" + area + ",latitude:" + latitude + ",longitude:" + longitude + ",timezone:" + timeZoneOffset);
                    info.found = true;
                    info.cityName = city;
                    info.zip = Integer.parseInt(area);
                    info.latitude = Float.parseFloat(latitude);
                    info.longitude = Float.parseFloat(longitude);
                    info.timeZoneOffset = Float.parseFloat(timeZoneOffset);
                }
                cursor.close();
            }
            // No database access; the Other radio passes 886, which is copied into zip beside the
            // fixed coordinates and offset.
            if( type == 2) {
                info.found = true;
                info.cityName = "Taiwan";
                info.zip = zip;
                info.latitude = 23.036;
                info.longitude = 114.082;
                info.timeZoneOffset = 8;
            }

            // Skipped when a query throws, because the catch sits outside.
            db.close();
        } catch (Exception e) {
            Log.d("Myinfo", e.toString());
        }
        return info;
    }
    /**
     * Called by the save button and by Enter on the password field after they copy the fields into
     * the string members. Checks the name, then the zip text, for emptiness only (the text may
     * read like "2134 (City)"), and sends only when the last lookup found a place; otherwise it
     * returns without a message.
     */
    public void validateAndSave() {
        if (deviceName.equals("")) {
            showMessage(getString(R.string.NameIsEmpty));
            return;
        }
        if (zipCode.equals("")) {
            showMessage("ZipCode is empty!!");
            return;
        }
        if(locationInfo.found) {
            sendSettings(locationInfo.latitude, locationInfo.longitude, locationInfo.timeZoneOffset, deviceName, wifiSsid, wifiPassword);
        }
    }
    /**
     * Builds a table of sunrise minutes and a table of sunset minutes, one entry per day for 366
     * days from 1 January 2016, a leap year, so each calendar day including 29 February gets its
     * own slot. Each table goes out as its own broadcast, 120 for sunrise and 121 for sunset. Both
     * NumberTable value arrays must hold at least 366 entries.
     */
    void sendSunTimes(double latitude, double longitude, double timeZoneOffset) {
        SolarCalculator solar = new SolarCalculator();
        KabNetDefine.NumberTable sunriseDate = new KabNetDefine.NumberTable();
        KabNetDefine.NumberTable sunsetDate = new KabNetDefine.NumberTable();
        int day = 0;
        int upTime = 0;
        int downTime = 0;
        int count = 0;
        Intent intent;
        while (day < 366) {
            // Resetting to epoch 0 before set fixes the hour, minute, second and millisecond to
            // those of epoch 0 in the local zone; set changes only the date fields.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0L);
            calendar.set(2016, 0, 1);
            // Day offsets are added in whole seconds: day 59 adds 59 × 86400 s and lands on 29
            // February 2016. The largest product, 365 × 86400 = 31,536,000, fits in an int.
            calendar.setTimeInMillis((calendar.getTimeInMillis() / 1000 + day *24 * 3600) * 1000);
            solar.computeSunTimes(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), latitude, longitude, timeZoneOffset);
            // Seconds are truncated to whole minutes, e.g. 25,380 s gives 423; the *60/60 below
            // leaves the value unchanged.
            upTime = solar.sunriseSeconds / 60;
            downTime = solar.sunsetSeconds / 60;
            sunriseDate.values[count] = upTime * 60 / 60;
            sunsetDate.values[count] = downTime * 60 / 60;
            day += 1;
            count += 1;
        }

        intent = new Intent("MainBroadcastReceiver");
        intent.setPackage(getPackageName());
        intent.putExtra("MsgType", 120);
        intent.putExtra("sunriseDate", sunriseDate);
        sendBroadcast(intent);
        // Pauses the calling thread 10 ms after each broadcast before going on.
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Intent intent2 = new Intent("MainBroadcastReceiver");
        intent2.setPackage(getPackageName());
        intent2.putExtra("MsgType", 121);
        intent2.putExtra("sunsetDate", sunsetDate);
        sendBroadcast(intent2);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * TimeZoneOff comes from the phone's own clock, not from timeZoneOffset, which only feeds the
     * sun tables. The order is fixed: sun tables, a 500 ms pause, the 118 settings message, the
     * waiting screen, then the poller. Both callers run on the UI thread, so the pauses block it.
     */
    public void sendSettings(double latitude, double longitude, double timeZoneOffset, String deviceName, String wifiSsid, String wifiPass) {

        Time time = new Time();
        time.setToNow();
        int tz;
        // gmtoff is seconds east of UTC including any DST shift; subtracting 3600 while DST is
        // active gives the standard offset, e.g. -14400 during DST becomes -18000.
        tz = (int) time.gmtoff;
        if (time.isDst > 0)
            tz = tz - 3600;
        Log.i(LOG_TAG, String.format("TimeZoneOff=%d",tz));

        sendSunTimes(latitude,longitude,timeZoneOffset);
        try {
            Thread.sleep(500);  // 等待日出日沒傳送完成。
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 立即送出 儲存設定
        Intent intent = new Intent("MainBroadcastReceiver");
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();

        bundle.putInt("TimeZoneOff", tz);
        bundle.putString("DeviceName", deviceName.trim());
        bundle.putString("WiFiSSID", wifiSsid.trim());
        bundle.putString("WiFiPass", wifiPass.trim());

        // DstSetting is 1 only for region "001"; the dst column read in queryLocation is not used
        // here. regionCode is set by every fresh form and by each radio click.
        if(regionCode.equals("001"))
            bundle.putInt("DstSetting", 1);
        else
            bundle.putInt("DstSetting", 0);

        intent.putExtra("MsgType", 118);
        intent.putExtras(bundle);
        sendBroadcast(intent);

        // Replaces the form; its view fields now point at detached widgets until
        // showSettingsScreen runs again.
        setContentView(R.layout.set_my_switch_ing);

        TextView messageText =(TextView)findViewById(R.id.SetMyswitchMsgText);
        messageText.setText(getString(R.string.YouSmartphoneConnRouter));

        // Removing first keeps a second save from running two pollers. Resetting bootStateCount
        // after posting still comes first, because the poller runs on this same thread and only
        // after this method returns.
        bootStateHandler.removeCallbacks(bootStatePoller);
        bootStateHandler.postDelayed(bootStatePoller, 500);   // 等待0.5秒以後再開始 送出Query Device boot state
        bootStateCount = 0;
    }

    /**
     * Reads the "devicesSave" JSON (default: an empty "devices" array), overwrites each entry
     * whose ID equals ds.deviceIdText or appends a new entry when none matches, then writes the
     * whole document back with "update" set to 1. The stored name is deviceName as last captured
     * from the form. Only JSONException is caught, and because the write comes last, a failure
     * leaves the preference as it was.
     */
    public void saveDeviceRecord(KabNetDefine.Settings ds) {
        pendingName = deviceName;
        JSONArray devicesJson;
        JSONObject newDeviceJson;
        JSONObject newRoot = new JSONObject();

        try {
            String jsonString = devicePrefs.getString("devicesSave", "{\"devices\":[]}");
            JSONObject root = new JSONObject(jsonString);
            devicesJson = root.optJSONArray("devices");
            boolean deviceFound = false;
            // No break after a match, so when IDs repeat, every matching entry is rewritten.
            for(int i=0;i<devicesJson.length(); i++)
            {
                JSONObject deviceJson = devicesJson.getJSONObject(i);
                String id = deviceJson.getString("ID");
                if(id.equals(ds.deviceIdText)) {
                    // A matching entry gets the same fixed values a new one would: enabled, each
                    // flag/time pair off and 0, and an empty addit array, replacing what was
                    // stored there.
                    deviceJson.put("Ver",2);
                    deviceJson.put("Server", ds.serverHost);
                    deviceJson.put("Port", ds.serverPort);
                    deviceJson.put("SN", ds.serial);
                    deviceJson.put("Name", pendingName);
                    deviceJson.put("Pass", ds.devicePass);
                    deviceJson.put("Key", Integer.toString(ds.key));
                    deviceJson.put("En", true);
                    deviceJson.put("Gen", false);
                    deviceJson.put("Gti", 0);
                    deviceJson.put("Aen", false);
                    deviceJson.put("Ati", 0);
                    deviceJson.put("Ien", false);
                    deviceJson.put("Iti", 0);
                    deviceJson.put("Hen", false);
                    deviceJson.put("Hti", 0);
                    deviceJson.put("addit",new JSONArray());
                    Time time = new Time();
                    time.setToNow();
                    // normalize(true) returns milliseconds, so the value stored is whole seconds
                    // since the epoch, as text.
                    deviceJson.put("Time", String.format("%d", time.normalize(true) / 1000));  //最後一次設定時間
                    deviceFound = true;
                }
            }
            if(!deviceFound) {
                newDeviceJson = new JSONObject();
                newDeviceJson.put("Ver",2);
                newDeviceJson.put("ID", ds.deviceIdText);
                newDeviceJson.put("Server", ds.serverHost);
                newDeviceJson.put("Port", ds.serverPort);
                newDeviceJson.put("SN", ds.serial);
                newDeviceJson.put("Name", pendingName);
                newDeviceJson.put("Pass", ds.devicePass);
                newDeviceJson.put("Key", Integer.toString(ds.key));
                newDeviceJson.put("En", true);
                newDeviceJson.put("Gen", false);
                newDeviceJson.put("Gti", 0);
                newDeviceJson.put("Aen", false);
                newDeviceJson.put("Ati", 0);
                newDeviceJson.put("Ien", false);
                newDeviceJson.put("Iti", 0);
                newDeviceJson.put("Hen", false);
                newDeviceJson.put("Hti", 0);
                newDeviceJson.put("addit",new JSONArray());
                Time time = new Time();
                time.setToNow();
                newDeviceJson.put("Time", String.format("%d", time.normalize(true) / 1000));  //最後一次設定時間
                devicesJson.put(newDeviceJson);
            }

            Log.d(LOG_TAG, String.format("DeviceUUID             = %d %X",  ds.key, ds.key));
            Log.d(LOG_TAG, String.format("DeviceUUID toString    = %s ", Integer.toString(ds.key)));
            // The root is rebuilt from scratch, so any other keys that were in the stored document
            // are dropped.
            newRoot.put("update",1);
            newRoot.put("devices", devicesJson);
            // the saved JSON holds device passwords, so only its size is logged
            Log.d(LOG_TAG, String.format("-----Save JSON devices=%d", devicesJson.length()));
            // commit writes synchronously on the calling thread; its boolean result is not
            // checked.
            SharedPreferences.Editor editor = devicePrefs.edit();
            editor.putString("devicesSave", newRoot.toString()).commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Non-cancelable dialog closed only by its OK button, which does nothing else; show returns at
     * once, so callers carry on without waiting for the user.
     */
    public void showMessage(String msg) {
        AlertDialog.Builder msgDialog = new AlertDialog.Builder(this);
        msgDialog.setMessage(msg).setCancelable(false)
                .setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
    /**
     * Inflates the settings form and rebinds every view field. With reuseState true the radios and
     * fields are refilled from regionCode and the saved strings, which is how a timed-out setup
     * returns a filled form; with false the SSID comes from the argument and the region resets to
     * "001" with no lookup held. Listeners are attached after the fields are filled, so the
     * setText and setChecked calls above them don't fire them.
     */
    public void showSettingsScreen(String ssid, boolean reuseState) {

        inSetupScreen = true;
        setContentView(R.layout.set_my_switch);
        setupLayout = (LinearLayout) findViewById(R.id.LayoutSetMySwitch1);

        backButton = (ImageButton) findViewById(R.id.imageButtonBack);
        usaRadio = (RadioButton)findViewById(R.id.checkBoxUSA);
        canadaRadio = (RadioButton)findViewById(R.id.checkBoxCanada);
        otherRadio = (RadioButton)findViewById(R.id.checkBoxOther);
        zipPromptText = (TextView)findViewById(R.id.TextZipCodePrompt);
        zipCodeInput = (EditText) findViewById(R.id.editTextZipCode);
        aliasInput = (EditText)findViewById(R.id.editTextAlias);
        ssidInput = (EditText) findViewById(R.id.editTextSSID);
        passwordInput = (EditText) findViewById(R.id.editTextPassword);
        sunText = (TextView)findViewById(R.id.wSUN);
        saveButton = (Button)findViewById(R.id.buttonSaveSetting);

        deviceNameLabel = (TextView)findViewById(R.id.SetMySwitchNameDevice);
        routerLabel = (TextView)findViewById(R.id.SetMySwitchWiFiRouter);
        passwordLabel = (TextView)findViewById(R.id.SetMySwitchEnterWiFiPassword);
        // 取得多語言字串
        usaRadio.setText(getString(R.string.USA));
        canadaRadio.setText(getString(R.string.Canada));
        otherRadio.setText(getString(R.string.Other));

        zipPromptText.setText(getString(R.string.Enter_Zip_Code));
        deviceNameLabel.setText(getString(R.string.Name_Device));
        routerLabel.setText(getString(R.string.Wi_Fi_Router));
        passwordLabel.setText(getString(R.string.Enter_Router_password));
        saveButton.setText(getString(R.string.SaveSetting));

        //demo
        if(demoMode) {
            // Demo builds prefill a fixed name and password.
            aliasInput.setText("DemoSwitch1");
            passwordInput.setText("xxxxxxxx");
        }
        if(sunInfo != null) sunText.setText(sunInfo);

        // zipNumber, cityFound and locationInfo are kept from the last lookup here, so a later
        // save can go straight to validateAndSave.
        if(reuseState) {
            if(regionCode.equals("001")) {
                usaRadio.setChecked(true);
                canadaRadio.setChecked(false);
                otherRadio.setChecked(false);
            } else if(regionCode.equals("002")) {
                usaRadio.setChecked(false);
                canadaRadio.setChecked(true);
                otherRadio.setChecked(false);
            } else {
                usaRadio.setChecked(false);
                canadaRadio.setChecked(false);
                otherRadio.setChecked(true);
            }

            passwordInput.setFocusable(true);
            passwordInput.setFocusableInTouchMode(true);
            passwordInput.requestFocus();


            // Refilled from the members copied at the last save; zipCode may still carry the
            // "(city)" text shown at that time.
            passwordInput.setText(wifiPassword);
            zipCodeInput.setText(zipCode) ;
            aliasInput.setText(deviceName);
            ssidInput.setText(wifiSsid);
        } else {
            // A fresh form drops any earlier lookup, so the next save or focus loss looks the
            // number up again.
            ssidInput.setText(ssid);
            zipNumber = 0;
            cityFound = false;
            locationInfo = null;

            usaRadio.setChecked(true);
            canadaRadio.setChecked(false);
            otherRadio.setChecked(false);
            regionCode = "001";
            regionType = 0;

        }
        // On focus gain, text like "2134 (City)" goes back to "2134" for editing and zipNumber is
        // cleared, marking the number as not looked up; with zipNumber already 0 the field is
        // emptied. On focus loss the text is parsed and looked up, and the field then shows the
        // number with the city or a not-found note.
        zipCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(zipCodeInput.hasFocus()) {
                    if(zipNumber == 0)
                        zipCodeInput.setText("");
                    else {
                        zipCodeInput.setText(String.format("%d", zipNumber));
                        zipNumber = 0;
                    }
                }
                if (!zipCodeInput.hasFocus()) {
                    Log.d("Myinfo", "editTextZipCode hasFocus=false ");
                    String editTextZipCode = zipCodeInput.getText().toString();
                    if(editTextZipCode.length()==0) {
                            if (inSetupScreen) {
                                showMessage(getString(regionType==1?R.string.Please_input_Area_Code:R.string.Please_input_Zip_Code));
                            }
                            zipNumber = 0;
                    } else {
                        // The field text must be a plain decimal integer for parseInt at this
                        // point.
                        zipNumber = Integer.parseInt(editTextZipCode);
                        cityFound = false;
                        locationInfo = queryLocation(zipNumber,regionType);
                        cityFound = locationInfo.found;
                        if (cityFound) {
                            zipCodeInput.setText(String.format("%d (%s)", zipNumber, locationInfo.cityName));
                        } else {
                            zipCodeInput.setText(String.format("%d (%s)", zipNumber, getString(R.string.Not_found_the_city)));
                            showMessage(getString(regionType==1?R.string.Please_reinput_Area:R.string.Please_reinput_zip));
                        }
                    }
                }

            }
        });

        // Hides the keyboard for each field and returns to the list without a new scan, keeping
        // the networks already found.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("Myinfo", "OnClickButtonBack ");
                InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(zipCodeInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(aliasInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(ssidInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);


                inSetupScreen = false;
                showNetworkScreen(false);
            }
        });
        // Copies the four fields into the members. With no number held (zipNumber 0) it parses and
        // looks up the text now, and a miss clears the field and stops; with a number held but a
        // failed lookup it also stops. Only then does validateAndSave run.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(zipCodeInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(aliasInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(ssidInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);

                wifiPassword = passwordInput.getText().toString().trim();
                zipCode = zipCodeInput.getText().toString().trim();
                deviceName = aliasInput.getText().toString().trim();
                wifiSsid = ssidInput.getText().toString().trim();
                // zipNumber is 0 while the zip field has focus (focus gain cleared it) or right
                // after a region switch, so pressing save while still typing still gets a lookup.
                if(zipNumber == 0) {
                    String editTextZipCode = zipCodeInput.getText().toString();
                    if(editTextZipCode.length()==0) {
                        showMessage( getString(regionType==1?R.string.Please_input_Area_Code:R.string.Please_input_Zip_Code));
                        zipNumber = 0;
                        return;
                    }
                    zipNumber = Integer.parseInt(editTextZipCode);
                    cityFound = false;
                    locationInfo = queryLocation(zipNumber,regionType);
                    cityFound = locationInfo.found;
                    if (!cityFound) {
                        zipCodeInput.setText("");
                        showMessage(getString( regionType==1?R.string.Please_reinput_Area:R.string.Please_reinput_zip));
                        zipNumber = 0;
                        return;
                    }
                }
                else {
                    if (!cityFound) {
                        showMessage(getString( regionType==1?R.string.Please_reinput_Area:R.string.Please_reinput_zip));
                        return;
                    }
                }
                validateAndSave();
            }
        });
        // Enter on the password field: key down stores the trimmed password, key up writes it back
        // without surrounding spaces and submits through validateAndSave. That path skips the
        // lookup steps of the save button, so it relies on locationInfo from an earlier lookup.
        // Returning false lets the field handle the key as well.
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // & on booleans evaluates both sides; the result equals that of &&.
                boolean enterDown = (keyCode == KeyEvent.KEYCODE_ENTER) & (event.getAction() == KeyEvent.ACTION_DOWN);
                if(enterDown) {
                    wifiPassword = passwordInput.getText().toString().trim();
                }
                boolean enterUp = (keyCode == KeyEvent.KEYCODE_ENTER) & (event.getAction() == KeyEvent.ACTION_UP);
                if(enterUp) {
                    passwordInput.setText(wifiPassword);
                    zipCode = zipCodeInput.getText().toString().trim();
                    deviceName = aliasInput.getText().toString().trim();
                    wifiSsid = ssidInput.getText().toString().trim();
                    validateAndSave();
                    Log.d("Myinfo", String.format("Keycode=%d event=%d", keyCode, event.getAction()));
                }
                return false;
            }
        });
        // When checked, each radio unchecks the other two, whose listeners then see isChecked
        // false and do nothing; it sets the region pair and clears the zip so the next save or
        // focus loss looks it up again.
        usaRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    usaRadio.setChecked(true);
                    canadaRadio.setChecked(false);
                    otherRadio.setChecked(false);
                    regionCode = "001";
                    regionType =0;
                    zipPromptText.setText(getString(R.string.Enter_Zip_Code));
                    zipCodeInput.setText("");
                    zipNumber = 0;
                }
            }
        });
        canadaRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    usaRadio.setChecked(false);
                    canadaRadio.setChecked(true);
                    otherRadio.setChecked(false);
                    regionCode = "002";
                    regionType =1;

                    zipPromptText.setText(getString(R.string.Phone_Area_Code));
                    zipCodeInput.setText("");
                    zipNumber = 0;
                }
            }
        });
        // Fills the field with "00886", holds 886 and looks up type 2 at once, so cityFound is
        // true and save passes straight through; a later focus gain shows "886".
        otherRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    usaRadio.setChecked(false);
                    canadaRadio.setChecked(false);
                    otherRadio.setChecked(true);
                    regionCode = "003";
                    regionType = 2;
                    zipPromptText.setText(getString(R.string.Enter_Zip_Code));
                    zipCodeInput.setText("00886");
                    zipNumber = 886;
                    locationInfo = queryLocation(zipNumber,regionType);
                    cityFound = locationInfo.found;
                }
            }
        });
    }

    /**
     * Inflates the network list. With needScan it clears seenSsids, shows a progress dialog and
     * starts scanRunnable after 100 ms; the update button starts a scan the same way. The list
     * adapter wraps the shared networkItems, which is not cleared, so networks from earlier scans
     * stay listed.
     */
    public void showNetworkScreen(boolean needScan) {
        networkAdapter = new WifiListAdapter(this, networkItems);
        setContentView(R.layout.choose_network);

        updateButton = (ImageButton)findViewById(R.id.ButtonUpdate);
        cancelButton = (ImageButton)findViewById(R.id.IntroduceCancel);
        infoText = (TextView)findViewById(R.id.TextInfo);
        networkList = (ListView)findViewById(R.id.ListSSID);
        titleText = (TextView)findViewById(R.id.ChooseNetWorkTitle);

        titleText.setText(getString(R.string.Choose_a_Network));
        if (needScan) {
            seenSsids.clear();
            // app is set in onCreate before the first call, which is the only thing that supplies
            // deviceId and firmwareVersion here.
            infoText.setText(getString(R.string.Device) + "[" + app.deviceId + "]:" + app.firmwareVersion);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.Looking_for_Router));
            progressDialog.show();
            scanning = true;
            scanHandler.postDelayed(scanRunnable, 100);
        } else {
            infoText.setText(getString(R.string.Device) + "[" + app.deviceId + "] V:" + app.firmwareVersion);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens a fresh form with a single space as the SSID.
                showSettingsScreen(" ",  false);
            }
        });

        ssidArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, seenSsids);

        networkList.setAdapter(networkAdapter);
        updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progressDialog = new ProgressDialog(kabInitializationDeviceActivity.this);
                progressDialog.setMessage(getString(R.string.Looking_for_Router));
                progressDialog.show();
                scanning = true;
                scanHandler.postDelayed(scanRunnable, 100);
            }
        });
        networkList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Positions match networkItems because the list adapter is built on that list; the SSID of the
     * tapped row seeds a fresh form.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(LOG_TAG, String.format("ItemClick Position=%d id=%d", position, id));
            Log.d(LOG_TAG, networkItems.get(position).ssid);
            showSettingsScreen(networkItems.get(position).ssid,false);
        }
    };

    // 向系統要求最新SSID list
    Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run while scanning reposts itself 3 s later and broadcasts 122, so requests
            // repeat until a reply arrives; the first 122 reply clears scanning, the next run does
            // nothing and the chain ends.
            if(scanning) {
                broadcastHandler.postDelayed(this, 3000);
                Intent intent = new Intent("MainBroadcastReceiver");
                intent.setPackage(getPackageName());
                intent.putExtra("MsgType", 122);
                sendBroadcast(intent);
                return;
            }
            
        }
    };
    Runnable noopRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    // 等待 dialog
    Runnable dialogDismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks every 3 s while keepWaiting holds and cancels the progress dialog once it is
            // false.
            if(keepWaiting) {
                dialogHandler.postDelayed(this, 3000);
            } else {
                if(progressDialog != null) progressDialog.cancel();
            }
        }
    };
    /**
     * Registered without a handler, so onReceive runs on the main thread and may change views.
     * Case 119 is the answer to the poller and case 122 carries the scan result; any other MsgType
     * is ignored.
     */
    BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgType = intent.getIntExtra("MsgType", 0);

            switch (msgType) {
                case 119: {
                    int command = intent.getIntExtra("SettingCommand", 0);
                    int reply = intent.getIntExtra("Reply", 0);
                    Log.d(LOG_TAG, String.format("收到装置 MsgGetDeviceBootState 回应 SettingCommand=%d Reply=%d", command, reply));
                    // Only Reply 5 is acted on; any other reply is just logged and the poller
                    // keeps asking.
                    if(reply == 5 ) {
                        setContentView(R.layout.set_my_switch_successfully);
                        TextView messageText =(TextView)findViewById(R.id.SetMySwitchMsgSuccessfully);
                        messageText.setText(getString(R.string.Congratulationssuccessfully));

                        bootStateHandler.removeCallbacks(bootStatePoller);
                        // app.netDefine supplies the settings to store; the watchdog then starts 5
                        // s later on its own thread.
                        saveDeviceRecord(app.netDefine);

                        rebootHandler.removeCallbacks(rebootWatchdog);
                        rebootHandler.postDelayed(rebootWatchdog, 5000);
                    }
                    break;
                }
                case 122: {
                    // records.count bounds both loops below, and the extra must be present.
                    KabNetDefine.RecordTable records = (KabNetDefine.RecordTable) intent.getSerializableExtra("GetAPSSID");
                    Log.d(LOG_TAG, String.format("----- SSID size= %d", records.count));
                    scanning = false;
                    // Every path that starts a scan creates progressDialog first.
                    progressDialog.cancel();
                    for (int i = 0; i < records.count; i++) {
                        Log.d(LOG_TAG, String.format(" %2d: len=%2d, auth=%d, ch=%2d, rssi=%3d, SSID=%s", i + 1, records.records[i].length, records.records[i].ID, records.records[i].IndexID, records.records[i].Option, records.records[i].ssid));
                    }
                    for (int i = 0; i < records.count; i++) {

                        boolean isFound = false;
                        for (int j = 0; j < seenSsids.size(); j++) {
                            if (seenSsids.get(j).equals(records.records[i].ssid)) {
                                isFound = true;
                                break;
                            }
                        }
                        if(!isFound) {
                            MainActivity.NetworkItem ni = new MainActivity.NetworkItem();
                            // ID 0 maps to "OPEN" and every other value to "WEP"; signal takes
                            // Option.
                            ni.security = (records.records[i].ID == 0) ? "OPEN" : "WEP" ;
                            ni.ssid = records.records[i].ssid;
                            ni.signal = records.records[i].Option;
                            // SSIDs of exactly 12 characters beginning with "ECO-78" are skipped
                            // before reaching seenSsids, so they are checked again on every reply.
                            if(ni.ssid.length() == 12 && ni.ssid.indexOf("ECO-78") == 0) continue;

                            networkItems.add(ni);
                            seenSsids.add(records.records[i].ssid);
                        }
                    }
                    // ssidNames is created with the object and never set to null, so this block
                    // always runs.
                    if(ssidNames != null) {
                        Log.i("Myinfo", "----- before:");
                        for (int i = 0; i < networkItems.size(); i++) {
                            Log.i("Myinfo", String.format("before %d rssi=%2d  SSID=%s ", i, networkItems.get(i).signal, networkItems.get(i).ssid));
                        }
                        // Strongest first: a higher signal sorts earlier, e.g. -40 before -70;
                        // equal signals keep their order because Collections.sort is stable.
                        Collections.sort(networkItems, new Comparator<Object>() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                int mark = 0;
                                MainActivity.NetworkItem ni1 = (MainActivity.NetworkItem)o1;
                                MainActivity.NetworkItem ni2 = (MainActivity.NetworkItem)o2;
                                if (ni1.signal < ni2.signal) {
                                    mark = 1;
                                } else if (ni1.signal > ni2.signal) {
                                    mark = -1;
                                }
                                return mark;
                            }
                        });
                        Log.i("Myinfo", "---- after:");
                        for (int i = 0; i < networkItems.size(); i++) {
                            // ssidNames grows by the whole list on each reply, repeats included.
                            ssidNames.add(networkItems.get(i).ssid);
                            Log.i("Myinfo", String.format("after  %d rssi=%2d  SSID=%s ", i, networkItems.get(i).signal, networkItems.get(i).ssid));
                        }

                        ssidArrayAdapter.notifyDataSetChanged();
                        networkAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    // 重新開機監視，並 Restart APP; its loop waits on a thread of its own, not the UI thread
    final HandlerThread rebootThread = new HandlerThread("rebootWatchdog");
    { rebootThread.start(); }
    /**
     * Field initializers and instance blocks run in text order, so the thread is already started
     * when getLooper is called; getLooper waits until the looper exists.
     */
    final Handler rebootHandler = new Handler(rebootThread.getLooper());
    /**
     * Loops for as long as the process lives, checking every 100 ms; running on rebootThread keeps
     * the loop off the UI thread. Once the phone holds none of the device subnet addresses, it
     * sets an alarm to relaunch the app 100 ms later and kills the process.
     */
    final Runnable rebootWatchdog= new Runnable() {
        public void run() {
            Log.d(LOG_TAG, "Initlall Setting Successfully:" + initialSsid);
            while (true) {
                String newSsid = getCurrentSsid();
                if(!hasDeviceSubnetIp()) {
                    Log.d(LOG_TAG,"System.exit");
                    Context context = getBaseContext();
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                            context.getPackageName());
                    PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
                    android.os.Process.killProcess(android.os.Process.myPid());

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // 設定狀態輪詢
    public int bootStateCount = 0;
    /**
     * Built on the thread that constructs the activity, so the poller runs on the main thread.
     */
    final Handler bootStateHandler = new Handler();
    /**
     * Each run broadcasts 119 and checks the phone's addresses. Runs without a device subnet
     * address in a row make the record be saved and the app restarted; a run that sees one resets
     * the count. After 20 runs, about 20 s after the first, it stops rescheduling and shows an
     * error with the filled form. A reply of 5 in settingsReceiver removes it sooner.
     */
    final Runnable bootStatePoller = new Runnable() {
        public void run() {
            Intent intent = new Intent("MainBroadcastReceiver");
            intent.setPackage(getPackageName());
            intent.putExtra("MsgType", 119);
            sendBroadcast(intent);

            String newSsid = getCurrentSsid();
            if(hasDeviceSubnetIp()) {
                successCount = 0;
            } else {
                Log.d(LOG_TAG, String.format("OldSSID =%s NewSSID=%s ", initialSsid, newSsid));
                successCount ++;
                Log.d(LOG_TAG, "Successfully Count= " + Integer.toString(successCount));
                // Example: three runs without the address raise successCount to 3; the fourth
                // makes it 4 and triggers the save and restart.
                if(successCount > 3) {
                    saveDeviceRecord(app.netDefine);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(LOG_TAG, "Successfully");
                            Context context = getBaseContext();
                            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                                    context.getPackageName());
                            PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchIntent,
                                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                }
            }
            bootStateCount++;
            Log.d(LOG_TAG, String.format("NowSSID=%s,GetDeviceBootStateCount =%d ", newSsid, bootStateCount));
            // Runs 1 to 19 reschedule 1 s later; run 20 goes back to the form with reuseState
            // true.
            if(bootStateCount < 20) {
                bootStateHandler.postDelayed(this, 1000);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(getString(R.string.Setting_error_please_again));
                        showSettingsScreen("",true);
                    }
                });
            }
        }
    };

    //-----------
    public Boolean hasDeviceSubnetIp()
    {

        StringBuffer sb = new StringBuffer("");
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                        sb.append(inetAddress.getHostAddress());
                        sb.append("\n");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String myIP = sb.toString();
        Log.i("Myinfo", "AllIP:\r\n" + myIP);
        // 192.168.5.2~9
        boolean no2 =  myIP.indexOf("192.168.5.2") == -1;
        boolean no3 =  myIP.indexOf("192.168.5.3") == -1;
        boolean no4 =  myIP.indexOf("192.168.5.4") == -1;
        boolean no5 =  myIP.indexOf("192.168.5.5") == -1;
        boolean no6 =  myIP.indexOf("192.168.5.6") == -1;
        boolean no7 =  myIP.indexOf("192.168.5.7") == -1;
        boolean no8 =  myIP.indexOf("192.168.5.8") == -1;
        boolean no9 =  myIP.indexOf("192.168.5.9") == -1;

        if( no2 & no3 & no4 & no5 & no6 & no7 & no8 & no9 ) {
            Log.i("Myinfo", "Not Find 192.168.5.");
            return false;
        }
        Log.i("Myinfo", "Find 192.168.5.");
        return true;
    }
    //-----------
    public String getCurrentSsid() {
        // Falls back to a fixed text when the SSID is null; in this class the result is only
        // logged.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if(ssid != null) {
            return ssid;
        }
        return "<nuknown ssid>";
    }

    /**
     * Copies the Astronomic.dat asset to files/ast/ast.dat the first time and returns that path on
     * every call. If the copy fails with IOException the partial file is deleted, so the next call
     * tries again.
     */
    public String getAstronomicDbPath() {
        String dbPath = this.getFilesDir().getPath();
        File dbFile = new File(dbPath+"/ast/ast.dat");
        if(!dbFile.exists()) {
            try {
                File astDir = new File(dbPath+"/ast");
                Log.i("Myinfo","AstronomicPath: "+astDir.getPath());
                astDir.mkdirs();
                InputStream is = kabInitializationDeviceActivity.this.getBaseContext().getAssets().open("Astronomic.dat");
                FileOutputStream fos = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];
                int count = 0;
                // read returns -1 at the end of the stream; a 0 return also ends the loop.
                while((count =(is.read(buffer))) > 0) {
                    fos.write(buffer, 0, count);
                }

                fos.flush();
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                dbFile.delete();
            }
        }
        return dbPath+"/ast/ast.dat";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any setContentView; showNetworkScreen below sets the first layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        devicePrefs = getSharedPreferences("DevicesInfo", MainActivity.MODE_PRIVATE);
        app = (Global)getApplicationContext();

        // Registered before showNetworkScreen(true) because that starts the scan whose reply
        // arrives through this receiver.
        IntentFilter msgFilters = new IntentFilter("SettingsKABDeviceBroadcastReceiver");
        registerReceiver(settingsReceiver, msgFilters);
        Log.d(LOG_TAG, "注册自定义广播 SettingsKABDeviceBroadcastReceiver");

        // Kept only for log lines in the watchdog and poller.
        initialSsid = getCurrentSsid();
        showNetworkScreen(true);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poller before the receiver is removed; killing the process afterwards also
        // ends rebootThread.
        bootStateHandler.removeCallbacks(bootStatePoller);

        unregisterReceiver(settingsReceiver);
        Log.d(LOG_TAG, "注消自定义广播 SettingsKABDeviceBroadcastReceiverAction");
        Log.i("Myinfo", "onDestory called.");
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
