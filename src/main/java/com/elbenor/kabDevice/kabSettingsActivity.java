/*
 * Runs the settings screen for one device. It shows the device's name, time zone, id and firmware,
 * and lets the user rename the device, switch DST, and link or unlink the device with Alexa and
 * Google Assistant. Rename and DST requests go out as package-scoped broadcasts to
 * "MainBroadcastReceiver". The replies come back on "SettingsBroadcastReceiver" into
 * resultReceiver, which cancels whatever progressDialog is current and then acts on the MsgType.
 * Voice-service linking goes through DeviceManager and DataManager callbacks using the account in
 * Global, and each outcome is recorded in DeviceStore so the next onCreate can show it. The
 * receiver must be registered in onCreate before any request is sent, and it is unregistered in
 * onDestroy.
 */
package com.elbenor.kabDevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elbenor.KabNetManager.DataManager;
import com.elbenor.KabNetManager.DeviceManager;
import com.elbenor.WiOn.Global;
import com.elbenor.WiOn.R;
import com.elbenor.WiOn.WebShowHowToAlexa;
import com.elbenor.WiOn.WebShowHowToGoogle;
import com.elbenor.WiOn.DeviceStore;
import com.elbenor.hello.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All device and account data is read from the Global application object, which is assigned in
 * onCreate, so no method here may run before onCreate.
 */
public class kabSettingsActivity extends Activity {
    static String logTag = "Myinfo";

    ImageButton BackButton;
    TextView nameText;
    ImageButton DoneButton;
    TextView MoreInfo;
    TextView Device;
    TextView DeviceTZ;
    CheckBox dstCheckBox;
    EditText Rename;
    String originalName = null;
    /**
     * Shared by every pending operation. Each new request replaces it with a fresh dialog, and
     * whichever reply or callback arrives cancels the one that is current at that moment.
     */
    ProgressDialog progressDialog;
    boolean update = false;
    AbsoluteLayout layout = null;
    /**
     * Mirrors the Alexa link state. It is loaded from DeviceStore in onCreate, set again by the
     * toggleAlexa callbacks, and read by Done to decide whether the Alexa side also needs a
     * rename.
     */
    boolean alexaConnected = false;
    String passNumTest = null;
    String ssidTest = null;

    TextView HowToAlexaLink = null;
    TextView HowToGoogleLink = null;

    SharedPreferences settings;
    // set while the DST checkbox is updated from a device reply, so the change is not sent back
    boolean ignoreDstChange;

    TextView tvName;

    CheckBox alexaCheckBox;
    /**
     * Google counterpart of alexaConnected: loaded from DeviceStore in onCreate, set by the
     * toggleGoogleAssistant callbacks, and read by Done.
     */
    boolean googleConnected = false;
    CheckBox googleCheckBox;

    /**
     * Source of the account email and password, the device identity in netDefine, and the name,
     * time zone, firmware and DST setting shown here.
     */
    Global app;



    /**
     * Runs from the checkbox click listener after the click has already flipped the box, so
     * isChecked() is the state the user is asking for: checked means link, unchecked means unlink.
     * NO puts the box back. After a server reply, both the box and alexaConnected are set to match
     * the outcome, so they never disagree.
     */
    public void toggleAlexa(){
        if (alexaCheckBox.isChecked()) {
            // A read-only EditText used only to show the account email inside the dialog. It
            // cannot take focus, so the user cannot edit it.
            EditText et = new EditText(this);
            et.setCursorVisible(false);
            et.setFocusable(false);
            et.setFocusableInTouchMode(false);
            et.setText(app.accountEmail);
            AlertDialog.Builder alertLogin = new AlertDialog.Builder(this);
            alertLogin.setTitle("Login Alexa using this account:")
                    .setCancelable(false).setView(et);
            alertLogin.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            alexaCheckBox.setChecked(false);
                        }
                    });
            alertLogin.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            progressDialog = new ProgressDialog(kabSettingsActivity.this);
                            progressDialog.setMessage("Connecting...");
                            progressDialog.show();
                            // The request carries the device's ID, server, serial, password, key
                            // and name, with isAlexa=true to ask for the link.
                            JSONObject deviceJO = new JSONObject();
                            try {
                                deviceJO.put("ID", app.netDefine.deviceIdText);
                                deviceJO.put("Server", app.netDefine.serverHost);
                                deviceJO.put("SN", app.netDefine.serial);
                                deviceJO.put("Pass", app.netDefine.devicePass);
                                deviceJO.put("Key", app.netDefine.key);
                                deviceJO.put("Name", app.deviceName);
                                deviceJO.put("isAlexa", true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            DeviceManager.getInstance().updateDevice(app.accountEmail, app.accountPassword, deviceJO, new DeviceManager.DeviceCallback() {
                                @Override
                                public void onResult(int code, JSONObject object) {
                                    String ret2 = "Alexa Setting :" + (code != 200 ? "OK" : "NG");
                                    Log.v(logTag, "Response body: = " + object.toString());
                                    Log.v(logTag, "Response code = " + code);
                                    progressDialog.cancel();
                                    // Only code 200 counts as success. Any other code unchecks the
                                    // box again and shows the retry message.
                                    if (code == 200) {
                                        // Stores the link for this device so the next onCreate
                                        // reads it back through isDeviceAlarm.
                                        DeviceStore.getInstance().setDeviceAlarm(app.netDefine,true);
                                        alexaCheckBox.setChecked(true);
                                        alexaConnected = true;
                                    } else {
                                        alexaCheckBox.setChecked(false);
                                        alexaConnected = false;
                                        showMessage("No internet connection or the server is busying, please try again later.");

                                    }
                                }
                            });
                        }
                    });
            alertLogin.show();
        } else {
            AlertDialog.Builder AlertDis = new AlertDialog.Builder(this);
            AlertDis.setTitle("Would you like to disconnect to Alexa?");
            AlertDis.setCancelable(false);
            AlertDis.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    // NO re-checks the box, because the click had already cleared it.
                    alexaCheckBox.setChecked(true);
                    }
                    });
            AlertDis.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    progressDialog = new ProgressDialog(kabSettingsActivity.this);
                    progressDialog.setMessage("Connecting...");
                    progressDialog.show();
                    JSONObject deviceJO = new JSONObject();
                    try {
                        deviceJO.put("ID", app.netDefine.deviceIdText );
                        deviceJO.put("Server", app.netDefine.serverHost);
                        deviceJO.put("SN",app.netDefine.serial);
                        deviceJO.put("Pass",app.netDefine.devicePass);
                        deviceJO.put("Key",app.netDefine.key);
                        deviceJO.put("Name", app.deviceName);
                        // The same payload as the link request, except that isAlexa=false asks for
                        // the unlink.
                        deviceJO.put("isAlexa", false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DeviceManager.getInstance().updateDevice(app.accountEmail, app.accountPassword, deviceJO, new DeviceManager.DeviceCallback() {
                        @Override
                        public void onResult(int code, JSONObject object) {
                            String ret2 = "Alexa Setting :" + (code != 200 ? "OK" : "NG");
                            Log.v(logTag, "Response body: = " + object.toString());
                            Log.v(logTag, "Response code = " + code);
                            progressDialog.cancel();
                            if (code == 200) {
                                // Records the unlink so the next onCreate shows the box cleared.
                                DeviceStore.getInstance().setDeviceAlarm(app.netDefine,false);
                                alexaCheckBox.setChecked(false);
                                alexaConnected = false;
                            } else {
                                // When the unlink fails, the device is still linked, so the box
                                // and flag are set back to connected.
                                alexaCheckBox.setChecked(true);
                                alexaConnected = true;
                                showMessage("No internet connection or the server is busying, please try again later.");
                            }
                        }
                    });
                }
            });
            AlertDis.show();
        }
    }

    /**
     * Shows msg in a non-cancelable dialog whose single OK button only closes it. Every failure
     * report on this screen uses it.
     */
    public void showMessage(String msg){

        AlertDialog.Builder AlertDis = new AlertDialog.Builder(this);
        AlertDis.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }});
        AlertDis . show();
    }

    /**
     * Unlike toggleAlexa, this first puts the box back to its state before the tap, so it changes
     * only after the server confirms. jsonArr is the device array from buildDeviceJson. It goes to
     * updateData to link or to deleteData to unlink, in both cases with the account email and
     * password.
     */
    public void toggleGoogleAssistant(JSONArray jsonArr){

        AlertDialog.Builder AlertLogin;

        if (googleCheckBox.isChecked()) {
            // The tap checked the box. It is cleared again until the link succeeds, so NO or a
            // failure leaves it as it was.
            googleCheckBox.setChecked(false);
            AlertLogin = new AlertDialog.Builder(kabSettingsActivity.this);
            AlertLogin.setTitle("Would you like to Connect to Google Assistant?");
            AlertLogin.setMessage("Account is " + app.accountEmail);
            AlertLogin.setCancelable(false);
            AlertLogin.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    googleCheckBox.setChecked(false);
                }
            });
            AlertLogin.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    Log.i(logTag,"打开Google Home语音支持");
                    Log.d(logTag, "user = " + app.accountEmail);
                    progressDialog = new ProgressDialog(kabSettingsActivity.this);
                    progressDialog.setMessage("Connecting...");
                    progressDialog.show();
                    // Sends the one-device array to the account. Only a reply of 200 is treated as
                    // linked.
                    DataManager.getInstance().updateData(app.accountEmail, app.accountPassword, jsonArr, new DataManager.DataCallback() {
                        @Override
                        public void onResult(int code, JSONObject object) {
                            Log.d(logTag, "onResult: " + Integer.toString(code));
                            progressDialog.cancel();
                            if (code == 200) {
                                // Records the link so the next onCreate reads it back through
                                // isDeviceGenStored.
                                DeviceStore.getInstance().setDeviceGen(app.netDefine,true);
                                googleCheckBox .setChecked(true);
                                googleConnected = true;
                                // The success dialog's OK button does nothing more, because the
                                // box and flag are already updated.
                                AlertDialog.Builder AlertLogin = new AlertDialog.Builder(kabSettingsActivity.this);
                                AlertLogin . setCancelable(false)
                                        .setTitle("Set Google Assistant SUCCESS")
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                }).show();
                            } else {
                                // On failure the box returns to unchecked, the state it had before
                                // the tap.
                                googleCheckBox .setChecked(false);
                                googleConnected = false;
                                showMessage("No internet connection or the server is busying, please try again later.");
                            }
                        }
                    });
                }
            });
            AlertLogin.show();
        } else {
            // The tap cleared the box. It is checked again and stays checked until the server
            // confirms the removal.
            googleCheckBox.setChecked(true);
            AlertLogin = new AlertDialog.Builder(kabSettingsActivity.this);
            AlertLogin.setTitle("Would you like to disconnect to Google Assistant?");
            AlertLogin.setMessage("Account is " + app.accountEmail);
            AlertLogin.setCancelable(false);
            AlertLogin.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    googleCheckBox.setChecked(true);
                }
            });
            AlertLogin.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    Log.i(logTag,"关闭Google Home语音支持");
                    progressDialog = new ProgressDialog(kabSettingsActivity.this);
                    progressDialog.setMessage("Connecting...");
                    progressDialog.show();
                    Log.d(logTag,"user = "+ app.accountEmail);
                    // Removes the same device array from the account.
                    DataManager.getInstance().deleteData(app.accountEmail, app.accountPassword, jsonArr, new DataManager.DataCallback() {
                        @Override
                        public void onResult(int code, JSONObject object) {
                            Log.d(logTag, "onResult: " + Integer.toString(code));
                            progressDialog.cancel();
                            if (code == 200) {
                                DeviceStore.getInstance().setDeviceGen(app.netDefine,false);
                                googleCheckBox .setChecked(false);
                                googleConnected = false;
                                AlertDialog.Builder AlertLogin = new AlertDialog.Builder(kabSettingsActivity.this);
                                AlertLogin.setCancelable(false)
                                        .setTitle("Set Google Assistant SUCCESS")
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        googleCheckBox .setChecked(false);
                                                    }
                                                }).show();
                            } else {
                                // When the removal fails, the link still exists, so the box and
                                // flag stay connected.
                                googleCheckBox.setChecked(true);
                                googleConnected = true;
                                showMessage("No internet connection or the server is busying, please try again later.");
                            }
                        }
                    });
                }
            });
            AlertLogin.show();
        }
    }


    /**
     * Builds a one-element JSONArray that describes this device as an on/off outlet, in the Google
     * smart-home shape (type, traits, name, willReportState, customData). The result looks like
     * [{"ID":id,"states":{...},"properties":{...,"id":id},"executionStates":[]}]. The values come
     * from app.netDefine and app.deviceName as they are at the moment of the call.
     */
    public JSONArray buildDeviceJson(){
        int tmpKey;
        String tmpServer;
        String tmpID;

        Log.i(logTag, "----------------------------");
        Log.i(logTag, String.format("ID         =%s",  app.netDefine.deviceIdText));
        Log.i(logTag, String.format("Server     =%s",  app.netDefine.serverHost));
        Log.i(logTag, String.format("SN         =%s",  app.netDefine.serial));
        // The password and key are masked in the log. Their real values go only into customData.
        Log.i(logTag, String.format("Pass       =%s",  "******"));
        Log.i(logTag, String.format("Key        =%s",  "******"));
        Log.i(logTag, String.format("Name       =%s",  app.deviceName));

        // The key is an int, so it is stored in customData as a JSON number, not as a string.
        tmpKey = app.netDefine.key;
        tmpServer =     app.netDefine.serverHost;
        tmpID     = app.netDefine.deviceIdText;
        JSONArray devices = new JSONArray();
        JSONObject device1 = new JSONObject();
        JSONObject states = new JSONObject();
        JSONObject properties = new JSONObject();
        JSONArray traits = new JSONArray();
        JSONObject name = new JSONObject();
        JSONObject customData = new JSONObject();
        JSONArray executionStates =  new JSONArray();

        try {
            // The states are fixed starting values and are not read from the device: online true
            // and on false.
            states.put("online", true);
            states.put("on", false);
            states.put("En", true);
            traits.put("action.devices.traits.OnOff");
            name.put("name", app.deviceName);
            // customData carries what is needed to reach the device (server, serial, password and
            // key), tagged with "ver" set to "2.00".
            customData.put("ver", "2.00");
            customData.put("Server",    tmpServer);
            customData.put("SN",        app.netDefine.serial);
            customData.put("Pass",      app.netDefine.devicePass);
            customData.put("Key",       tmpKey);
            properties.put("type", "action.devices.types.OUTLET");
            properties.put("traits", traits);
            properties.put("name", name);
            properties.put("willReportState", true);
            properties.put("customData", customData);
            // The same tmpID is used both as the top-level "ID" and as properties "id".
            properties.put("id", tmpID);
            device1.put("ID", tmpID);
            device1.put("states", states);
            device1.put("properties", properties);
            device1.put("executionStates", executionStates);
            devices.put(device1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(logTag, "----------------------------");

        return devices;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            Log.i(logTag,String.format("----- onActivityResult %d ",resultCode));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);
        app = (Global)getApplicationContext();
        settings = getSharedPreferences("AmazonDevicesInfo", 0);

        BackButton = (ImageButton) findViewById(R.id.imageButtonSeetingBack);
        nameText = (TextView) findViewById(R.id.textViewSettingName);
        DoneButton = (ImageButton) findViewById(R.id.imageButtonSettingDone);
        Device = (TextView) findViewById(R.id.textViewSettingDevice);
        DeviceTZ = (TextView) findViewById(R.id.textViewSettingDTZ);
        Rename = (EditText) findViewById(R.id.editTextSettingRename);
        dstCheckBox = (CheckBox) findViewById(R.id.CheckBoxSettingDST);
        tvName = (TextView)findViewById(R.id.TimerAddASTOffTimer);
        HowToAlexaLink = (TextView)findViewById(R.id.HowToAlexa);
        HowToGoogleLink = (TextView)findViewById(R.id.HelpRemoteControl);
        alexaCheckBox = (CheckBox)findViewById(R.id.CheckBoxSettingAlexa);

        // Replies to the rename and DST requests arrive on this action.
        IntentFilter filter = new IntentFilter("SettingsBroadcastReceiver");
        // From API 33 the export flag can be passed. RECEIVER_NOT_EXPORTED stops other apps from
        // delivering to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resultReceiver, filter);
        }
        tvName.setText(getString(R.string.Name_Device));

        dstCheckBox.setText(getString(R.string.DST_Daylight_Savings_Time));
        // The initial state is set before the listener is attached, so opening the screen never
        // sends a DST command. A positive app.dstSetting means DST is on.
        ignoreDstChange = false;
        dstCheckBox.setChecked((app.dstSetting > 0));
        dstCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is consumed once. The call that resultReceiver triggers returns here
                // without sending anything, and the next real tap goes through.
                if (ignoreDstChange) {
                    ignoreDstChange = false;
                    return;
                }
                // The dialog stays up until resultReceiver gets a reply and cancels it.
                progressDialog = new ProgressDialog(kabSettingsActivity.this);
                progressDialog.setMessage(getString(R.string.Connecting_));
                progressDialog.show();
                // setPackage limits the request to this app. Checking the box sends MsgType 117
                // with DstSetting=1, and unchecking sends DstSetting=0. The box has already moved,
                // and the case 117 reply sets it to whatever the device reports.
                Intent bc = new Intent("MainBroadcastReceiver");
                bc.setPackage(getPackageName());
                bc.putExtra("MsgType", 117);
                bc.putExtra("DstSetting", (isChecked ? 1 : 0));
                kabSettingsActivity.this.sendBroadcast(bc);
            }
        });

        HowToAlexaLink.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v){
                Intent myIntent = new Intent(kabSettingsActivity.this, WebShowHowToAlexa.class);
                startActivity(myIntent);
            }
        });

        HowToGoogleLink.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v){
                Intent myIntent = new Intent(kabSettingsActivity.this, WebShowHowToGoogle.class);
                startActivity(myIntent);
            }
        });

        BackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the keyboard opened by Rename so it does not stay on screen after the
                // activity closes.
                final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(Rename.getWindowToken(), 0);
                finish();
            }
        });

        nameText.setText(app.deviceName);
        // originalName holds the name shown at start, and Done compares the edited text against it.
        originalName = app.deviceName;
        Rename.setText(originalName);
        DeviceTZ.setText(getString(R.string.Device_Time_Zone) + " " + app.timeZone);
        // Gives "<Device label>: <deviceId> (<firmwareVersion>)", with the label taken from the
        // string resources.
        String deviceInfo = String.format("%s: %s (%s)",  getString(R.string.Device), app.deviceId, app.firmwareVersion);
        Device.setText(deviceInfo);


        DoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(Rename.getWindowToken(), 0);
                // The comparison is exact, so the same name closes the screen with no request, but
                // even one added space counts as a rename.
                if (Rename.getText().toString().equals(originalName)) {
                    finish();
                } else {
                    Log.i(logTag, String.format("yes rename"));
                    // The voice-service renames run only when an account is logged in, and only
                    // for each service that is currently linked. Their failures show a dialog but
                    // do not stop the device rename below.
                    if(!app.accountEmail.isEmpty()){
                        if(googleConnected){
                            // The Google-side rename is addressed by the device id text and sent
                            // with the account credentials.
                            DataManager.getInstance().renameData(app.accountEmail, app.accountPassword,app.netDefine.deviceIdText, Rename.getText().toString(), new DataManager.DataCallback() {
                                @Override
                                public void onResult(int code, JSONObject object) {
                                    if (code == 200) {
                                        Log.d(logTag, "google home Rename OK");
                                    } else {
                                        AlertDialog.Builder AlertLogin = new AlertDialog.Builder(kabSettingsActivity.this);
                                        AlertLogin.setCancelable(false)
                                                .setTitle("Rename Google Assistant err")
                                                .setPositiveButton("OK",null )
                                                .show();
                                    }
                                }
                            });
                        }
                        if(alexaConnected){
                            // The Alexa-side rename sends only the device id and the new name,
                            // with no account credentials.
                            DeviceManager.getInstance().renameDevice(app.netDefine.deviceIdText, Rename.getText().toString(), new DeviceManager.DeviceCallback() {
                                @Override
                                public void onResult(int code, JSONObject object) {
                                    if (code == 200) {
                                        Log.d(logTag, "Alexa  Rename OK");
                                    } else {
                                        AlertDialog.Builder AlertLogin = new AlertDialog.Builder(kabSettingsActivity.this);
                                        AlertLogin.setCancelable(false)
                                                .setTitle("Rename Alexa err")
                                                .setPositiveButton("OK",null )
                                                .show();
                                    }
                                }
                            });
                        }
                    }
                    // The device rename is sent whatever happens with the voice services. The
                    // screen closes only when resultReceiver gets the MsgType 115 reply.
                    Intent bc = new Intent("MainBroadcastReceiver");
                    bc.setPackage(getPackageName());
                    bc.putExtra("MsgType", 115);
                    bc.putExtra("NewName", Rename.getText().toString());
                    kabSettingsActivity.this.sendBroadcast(bc);
                    // The dialog is shown after the broadcast is sent, but this still works.
                    // resultReceiver runs on the main thread, so a reply cannot be handled until
                    // this click handler returns, and the dialog exists by then.
                    progressDialog = new ProgressDialog(kabSettingsActivity.this);
                    progressDialog.setMessage(getString(R.string.Connecting_));
                    progressDialog.show();
                }
            }
        });

        // An OnClickListener is used rather than a checked-change listener. The setChecked calls
        // here and in the toggleAlexa callbacks do not fire it, so only a real tap can reach
        // toggleAlexa.
        alexaConnected = DeviceStore.getInstance().isDeviceAlarm(this,app.netDefine.deviceIdText);
        alexaCheckBox.setChecked(alexaConnected);
        alexaCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty accountEmail means no account is logged in. The click is undone and the
                // user is offered the login screen.
                if(app.accountEmail.isEmpty()){
                    alexaCheckBox.setChecked(false);
                    AlertDialog.Builder ad;
                    ad = new AlertDialog.Builder(kabSettingsActivity.this);
                    ad.setMessage("Please tap OK to login with your account, then check to connect with it.");
                    ad.setCancelable(false);
                    ad.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                        }
                    });
                    ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.i(logTag,"登陆账号");
                            // commit() writes "skip"=0 synchronously, so it is stored before
                            // LoginActivity starts.
                            getSharedPreferences("UserLogin", 0).edit().putInt("skip", 0).commit();
                            Intent intent = new Intent();
                            intent.setClass(kabSettingsActivity.this, LoginActivity.class);
                            // Request code 100 matches the check in onActivityResult.
                            startActivityForResult(intent, 100);
                        }
                    }).show();
                }else{
                    toggleAlexa();
                }
            }
        });

        googleCheckBox = (CheckBox) findViewById(R.id.CheckBoxSettingGoogleHome);
        // The starting state comes from DeviceStore for this device id and is set before the click
        // listener is attached.
        googleConnected = DeviceStore.getInstance().isDeviceGenStored(this,app.netDefine.deviceIdText);
        googleCheckBox.setChecked(googleConnected);
        // Built once here, so the Google payload reflects netDefine and deviceName as they were when
        // the screen opened.
        final JSONArray jsonArray = buildDeviceJson();
        googleCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(app.accountEmail.isEmpty()){
                    googleCheckBox.setChecked(false);
                    AlertDialog.Builder ad;
                    ad = new AlertDialog.Builder(kabSettingsActivity.this);
                    ad.setMessage("Please tap OK to login with your account, then check to connect with it.");
                    ad.setCancelable(false);
                    ad.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                        }
                    });
                    ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.i(logTag,"登陆账号");
                            getSharedPreferences("UserLogin", 0).edit().putInt("skip", 0).commit();
                            Intent intent = new Intent();
                            intent.setClass(kabSettingsActivity.this, LoginActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    }).show();
                }else{
                    // Passes the array built once above, not a freshly built one.
                    toggleGoogleAssistant(jsonArray);
                }
            }
        });

    }

    /**
     * Every reply first cancels the current progress dialog, so any reply ends the waiting state.
     * A status of 3 stops there after the message. Otherwise MsgType 115 closes the screen, 117
     * updates the DST box, and any other type is ignored.
     */
    BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int MsgType = intent.getIntExtra("MsgType", 0);
            Bundle extras = intent.getExtras();
            // The value read from the extras replaces the one read just above. Both give 0 when
            // the extra is missing.
            MsgType = extras.getInt("MsgType");
            int msgCmdReturnStatus = extras.getInt("CmdReturnStatus");
            String msgDevId = Integer.toString(extras.getInt("EcoID"));
            int dstSetting = extras.getInt("DstSetting", 0);

            if (progressDialog != null)
                progressDialog.cancel();
            // status 3: the device did not answer
            if (msgCmdReturnStatus == 3) {
                showMessage(getString(R.string.NetNotTryAgain));
                return;
            }

            switch (MsgType) {
                // rename done
                case 115: {
                    // Because the screen closes only here, a rename that fails with status 3 keeps
                    // the screen open with the edited name, ready for another try.
                    finish();
                    break;
                }
                // DST setting reported back
                case 117: {
                    // dstSetting defaults to 0 when the extra is missing, which unchecks the box.
                    // The guard is set only when the box will change, so the listener swallows
                    // exactly this update and not the next tap.
                    boolean on = dstSetting > 0;
                    // For example, if the box is checked and the device reports 0, then on is
                    // false and the flag becomes true. setChecked(false) fires the listener, which
                    // clears the flag and returns without sending anything. If the box already
                    // matches, setChecked fires no listener, so the flag stays false.
                    ignoreDstChange = (dstCheckBox.isChecked() != on);
                    dstCheckBox.setChecked(on);
                    break;
                }
                default: {
                    break;
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. A receiver still registered after destroy would
        // keep a reference to this activity.
        unregisterReceiver(resultReceiver);
    }

}
