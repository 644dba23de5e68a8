/*
 * Keeps a device list as JSON in the "DevicesInfo" preferences, registers those devices with a
 * NetManager listener, and reconciles the list with the network list held by the Global
 * application object. initDevices must run first: it sets the preferences, application object and
 * listener, registers the locally saved devices, starts a background logger of searched devices,
 * and, when not logged in, starts a polling thread that calls mergeDevices once the network list
 * arrives. The setters (saveSearchedDevice, setDeviceGen, setDeviceAlarm) each reread, edit and
 * rewrite the whole saved list. The readers (isDeviceGen, isDeviceGenStored, isDeviceAlarm) look
 * up one flag by device ID.
 */
package com.elbenor.WiOn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.elrevex.net.FtNetManager;
import com.elrevex.net.FtSmartDefine;
import com.elbenor.KabNetManager.AccountManager;
import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.KabNetManager.NetManager;
import com.elbenor.hello.LoginActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStore {
    private static DeviceStore instance;

    /**
     * Returns the one shared instance, creating it on the first call; nothing here guards against
     * two threads making the first call together.
     */
    public static DeviceStore getInstance() {
        if (instance == null) {
            instance = new DeviceStore();
            try {
                // The 10 ms pause happens only on the call that creates the instance; later calls
                // return at once.
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (instance == null) {
            throw new IllegalStateException("you have to call init first");
        }
        return instance;
    }

    private String logTag = "Myinfo";

    /**
     * Every device registration goes through this listener's addOrUpdateDevice; it is assigned by
     * initDevices and isDeviceGen, so registration needs one of them to have run.
     */
    public NetManager listener = null;
    /**
     * Private "DevicesInfo" store; its "devicesSave" key holds an object with an "update" number
     * and a "devices" array, which each method parses again on use.
     */
    SharedPreferences prefs;
    Context context = null;
    /**
     * Application object giving the network device list (tasks), the login state, the tasksLoaded
     * flag and the account credentials; only initDevices assigns it, so mergeDevices needs
     * initDevices first.
     */
    Global app = null;

    /**
     * Created on first need in initDevices and reused on later calls.
     */
    ProgressDialog progressDialog = null;

    /**
     * Snapshots overwritten by initDevices and mergeDevices; the reader methods use local arrays
     * of the same name and leave these alone.
     */
    JSONArray localDevices = new JSONArray();
    JSONArray netDevices = new JSONArray();

    private FtNetManager netManager = null;

    /**
     * Compares the saved list with app.tasks and, when they differ, registers each network device
     * and writes a combined list. For each device ID the entry with the larger "Time" wins.
     * Devices found only locally are kept. The result is uploaded if there were local devices and
     * saved if there were network devices.
     */
    public void mergeDevices() {
        boolean is_merge = false;
        boolean has_local = false, has_net = false;

        Log.d(logTag, "  ");
        Log.d(logTag, "----- UpdateKabinternetDevice:");
        try {
            // Read fresh, so devices saved through the setters since initDevices are kept
            localDevices = new JSONObject(prefs.getString("devicesSave", "{\"devices\":[]}")).optJSONArray("devices");
            // Holds the very array held by app.tasks, so reads here see whatever setTasks last
            // stored.
            netDevices = app.tasks;
            Log.d(logTag, String.format("本机:%s", localDevices.toString()));
            Log.d(logTag, String.format("网络:%s", netDevices.toString()));

            // Both flags are taken before merging; they later decide whether the result is
            // uploaded and whether it is saved.
            has_net = netDevices.length() != 0;
            has_local = localDevices.length() != 0;

            // With equal counts a merge happens only if some local entry has no network entry with
            // the same ID and Time. For example, two local and two network devices with equal IDs,
            // where one local Time was refreshed by a setter, trigger a merge.
            if (localDevices.length() == netDevices.length()) {
                is_merge = false;
                if (localDevices != null) {
                    for (int i_local = 0; i_local < localDevices.length(); i_local++) {
                        JSONObject u_object = null;
                        boolean not_found = true;
                        for (int i_net = 0; i_net < netDevices.length(); i_net++) {
                            u_object = localDevices.getJSONObject(i_local);
                            JSONObject i_object = netDevices.getJSONObject(i_net);
                            // "Time" is read with getInt, which also accepts the numeric strings
                            // the setters store, such as "12345".
                            if (i_object.getString("ID").equals(u_object.getString("ID")) &&
                                    i_object.getInt("Time") == u_object.getInt("Time")) {
                                not_found = false;
                            }
                        }
                        if (not_found) {
                            is_merge = true;
                        }
                    }
                }
            }
            if (localDevices.length() != netDevices.length() || is_merge) {
                // With different counts a merge is always done; whenever one is done, every
                // network device is registered with the listener first.
                is_merge = true;
                if (netDevices != null) {
                    for (int i_net = 0; i_net < netDevices.length(); i_net++) {
                        JSONObject u_object = null;
                        u_object = netDevices.getJSONObject(i_net);
                        Log.d(logTag, "net add list: " + u_object.toString());

                        KabNetDefine.Settings udpset = new KabNetDefine.Settings();
                        int sequence = 0;

                        // The device number is the hex value of the ID after its first six
                        // characters; for example, an ID whose tail is "00FF" gives 255.
                        sequence = Integer.parseInt(u_object.getString("ID").substring(6), 16);
                        udpset.serverHost = u_object.getString("Server");
                        udpset.serverPort = u_object.getInt("Port");
                        udpset.deviceId = sequence;
                        udpset.serial = u_object.getString("SN");
                        // Name and tag are a single space, not taken from the JSON entry.
                        udpset.deviceName = " ";
                        udpset.tag = " ";
                        udpset.devicePass = u_object.getString("Pass");
                        udpset.key = u_object.getInt("Key");

                        listener.addOrUpdateDevice(udpset);
                    }
                }
            }
            // The combined list holds every network device once, in network order, followed by the
            // local-only devices in local order.
            if (is_merge) {
                JSONArray PreferencesJSONArray = new JSONArray();

                // Take each network device, preferring the local copy when it is newer
                for (int i_net = 0; i_net < netDevices.length(); i_net++) {
                    JSONObject n_object = null;
                    JSONObject u_object = null;
                    n_object = netDevices.getJSONObject(i_net);
                    String n_id = n_object.getString("ID");
                    // The network copy is the default; the loop below swaps in a local copy with
                    // the same ID only when that copy is newer.
                    u_object = n_object;

                    for (int i_local = 0; i_local < localDevices.length(); i_local++) {
                        JSONObject n_b_object = null;
                        n_b_object = localDevices.getJSONObject(i_local);
                        String n_b_id = n_b_object.getString("ID");
                        if (n_b_id.equals(n_id)) {
                            int n_a_time = 0;
                            int n_b_time = 0;
                            n_a_time = n_object.getInt("Time");
                            n_b_time = n_b_object.getInt("Time");
                            // Only a strictly larger local Time wins; on a tie the network copy is
                            // kept.
                            if (n_b_time > n_a_time) {
                                u_object = n_b_object;
                            }
                        }
                    }
                    PreferencesJSONArray.put(u_object);
                }

                // Append local devices unknown to the network
                for (int i_local = 0; i_local < localDevices.length(); i_local++) {
                    JSONObject n_object = null;
                    n_object = localDevices.getJSONObject(i_local);
                    String n_id = n_object.getString("ID");
                    boolean not_found = true;
                    for (int i_net = 0; i_net < netDevices.length(); i_net++) {
                        JSONObject n_b_object = null;
                        n_b_object = netDevices.getJSONObject(i_net);
                        String n_b_id = n_b_object.getString("ID");
                        if (n_b_id.equals(n_id)) {
                            not_found = false;
                        }
                    }
                    // A local device is appended only when no network entry has its ID, so shared
                    // IDs are not listed twice.
                    if (not_found) {
                        PreferencesJSONArray.put(n_object);
                    }
                }

                // Upload happens only when local devices existed. If only the network had devices,
                // nothing is sent back and the merged list is just saved below.
                if (has_local) {
                    AccountManager.getInstance().updateData(app.accountEmail, app.accountPassword, PreferencesJSONArray, new AccountManager.AccountCallback() {
                        @Override
                        public void onResult(int err, JSONObject object) {
                            // The upload result is shown only in test mode; otherwise the error
                            // code is ignored.
                            if (LoginActivity.testMode) {
                                Toast.makeText(context.getApplicationContext(), "Update请求返回: " + Integer.toString(err), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                // Saving happens only when the network list was non-empty, with "update" set to 0.
                // When the network list was empty the stored list stays as it was, though it was
                // still uploaded.
                if (has_net) {
                    JSONObject PreferencesJSONObject = new JSONObject();
                    PreferencesJSONObject.put("update", 0);
                    PreferencesJSONObject.put("devices", PreferencesJSONArray);
                    Log.i(logTag, "------------\r\n" + PreferencesJSONObject.toString(4));
                    // commit writes synchronously before returning, so a setter called right after
                    // reads the merged list.
                    prefs.edit().putString("devicesSave", PreferencesJSONObject.toString()).commit();
                }
            } else {
                Log.d(logTag, "localDevicesJSONArray equals internetDevicesJSONArray");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the context, listener and network manager, then sets up the preferences and
     * application object that the other methods use. It registers every saved device with the
     * listener and, when not logged in, schedules a merge with the server list. The method
     * parameter is not read.
     */
    public void initDevices(Context gContext, final NetManager uListener, FtNetManager net, int method) {
        JSONObject object = null;
        context = gContext;
        listener = uListener;
        netManager = net;

        // A one-time log of the devices the network manager currently reports; the background
        // thread below repeats the same log.
        List<FtSmartDefine.DvsSearchRespond> smartDevices = netManager.GetSmartDevices();
        Log.i(logTag, "------ UpdateKabDevice m_net:");
        for (int i = 0; i < smartDevices.size(); i++) {
            byte tmpNameData[] = new byte[10];
            // The serial is the ten bytes at offsets 2 to 11 of exconfig; an array shorter than 12
            // bytes throws here.
            System.arraycopy(smartDevices.get(i).setting.config.exconfig, 2, tmpNameData, 0, tmpNameData.length);
            String sn = "null";
            try {
                // If decoding throws, the serial stays the literal text "null".
                sn = new String(tmpNameData, "UTF8");
            } catch (Exception e) {
            }
            Log.i(logTag, String.format("%01d: Link= %d, p2pip= %s,ID= %s,Ver=%s, Zone=%d, DST=%d, ID.Year=%d,Server=%s, Name=%s,SN=%s \r\n",
                    i,
                    smartDevices.get(i).devLink, smartDevices.get(i).p2p_ip,
                    smartDevices.get(i).setting.boxInfor.name,
                    smartDevices.get(i).setting.boxInfor.version,
                    smartDevices.get(i).setting.timeZone.offsetSeconds,
                    (smartDevices.get(i).setting.timeZone.iYear >> 12),
                    smartDevices.get(i).setting.timeZone.iYear,
                    smartDevices.get(i).setting.p2pInfor.mainP2P,
                    smartDevices.get(i).setting.boxInfor.alias, sn
            ));
        }

        // Re-lists and logs the searched devices every 2 seconds for the life of the process. The
        // loop has no exit, and an interrupt only prints a stack trace before the next pass.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    List<FtSmartDefine.DvsSearchRespond> smartDevices = netManager.GetSmartDevices();

                    Log.d(logTag, "  ");
                    Log.i(logTag, "------ UpdateKabDevice m_net:");
                    for (int i = 0; i < smartDevices.size(); i++) {
                        byte tmpNameData[] = new byte[10];
                        System.arraycopy(smartDevices.get(i).setting.config.exconfig, 2, tmpNameData, 0, tmpNameData.length);
                        String sn = "null";
                        try {
                            sn = new String(tmpNameData, "UTF8");
                        } catch (Exception e) {
                        }
                        Log.i(logTag, String.format("%01d: Link= %d, p2pip= %s,ID= %s,Ver=%s, Zone=%d, DST=%d, ID.Year=%d,Server=%s, Name=%s,SN=%s \r\n",
                                i,
                                smartDevices.get(i).devLink, smartDevices.get(i).p2p_ip,
                                smartDevices.get(i).setting.boxInfor.name,
                                smartDevices.get(i).setting.boxInfor.version,
                                smartDevices.get(i).setting.timeZone.offsetSeconds,
                                (smartDevices.get(i).setting.timeZone.iYear >> 12),
                                smartDevices.get(i).setting.timeZone.iYear,
                                smartDevices.get(i).setting.p2pInfor.mainP2P,
                                smartDevices.get(i).setting.boxInfor.alias, sn
                        ));
                    }
                    Log.d(logTag, "  ");
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        // The preferences and application object are set only after the logger thread starts; that
        // thread uses neither.
        prefs = context.getSharedPreferences("DevicesInfo", Context.MODE_PRIVATE);

        app = (Global) context.getApplicationContext();

        Log.d(logTag, "  ");
        Log.d(logTag, "----- UpdateKablocalDevices ksd ");
        try {
            object = new JSONObject(prefs.getString("devicesSave", "{\"devices\":[]}"));
            localDevices = object.optJSONArray("devices");
            netDevices = app.tasks;
            Log.d(logTag, String.format("本机:%s", localDevices.toString()));
            Log.d(logTag, String.format("网络:%s", netDevices.toString()));

            // The dialog is created and given its message only when saved devices exist; cancel
            // dismisses any earlier showing. It is not shown in this method.
            if (localDevices.length() > 0) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context.getApplicationContext());
                }
                progressDialog.cancel();
                progressDialog.setMessage(context.getApplicationContext().getString(R.string.Searching_device));
                progressDialog.setCanceledOnTouchOutside(false);
            }

            // Saved devices are registered at once, before the network list arrives, using the
            // same field mapping mergeDevices applies to network devices.
            if (localDevices != null) {
                for (int i_local = 0; i_local < localDevices.length(); i_local++) {
                    JSONObject n_object = null;
                    n_object = localDevices.getJSONObject(i_local);
                    Log.d(logTag, n_object.toString());

                    KabNetDefine.Settings udpset = new KabNetDefine.Settings();

                    int sequence = 0;
                    sequence = Integer.parseInt(n_object.getString("ID").substring(6), 16);
                    udpset.serverHost = n_object.getString("Server");
                    udpset.serverPort = n_object.getInt("Port");
                    udpset.deviceId = sequence;
                    udpset.serial = n_object.getString("SN");
                    udpset.deviceName = " ";
                    udpset.tag = " ";
                    udpset.devicePass = n_object.getString("Pass");
                    udpset.key = n_object.getInt("Key");

                    listener.addOrUpdateDevice(udpset);
                }
            }

            // When already logged in, no polling thread starts and no merge is scheduled from
            // here.
            if (!app.loggedIn) {
                // Poll the server with a growing delay until the device list arrives, at most 21 times
                new Thread(new Runnable() {
                    public void run() {
                        int i = 0, delay = 1000;
                        // The loop ends when app.tasksLoaded becomes true, whether set by code
                        // outside this method or by the cap below.
                        while (!app.tasksLoaded) {
                            // Each pass sends a new login request without waiting for the previous
                            // one, so several requests can be pending at once.
                            AccountManager.getInstance().loginWithLongTimeout(app.accountEmail, app.accountPassword, new AccountManager.AccountCallback() {
                                @Override
                                public void onResult(int err, JSONObject object) {
                                    // Stores the "data" array from the login reply as the network
                                    // device list that mergeDevices later reads.
                                    app.setTasks(object.optJSONArray("data"));
                                }
                            });
                            // The delay grows by a fifth each pass, truncated to an int: 1200,
                            // 1440, 1728, then 2073 ms (2073.6 cut down), and so on.
                            delay = (int) (delay * 1.2);
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            i++;
                            // On the 21st pass i reaches 21, so the flag is forced true and the
                            // loop stops without a merge.
                            if (i > 20) {app.tasksLoaded = true; break; }
                        }
                        // A merge runs only when the list arrived within the first 20 passes.
                        if (i <= 20)
                            mergeDevices();
                    }
                }).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a device found by search under its box name as ID, setting the Gen flag to value and
     * refreshing Gti and Time. A new device is added as a Ver 1 entry with zero Port, Pass and
     * Key. Needs prefs to have been set by initDevices or one of the readers.
     */
    public void saveSearchedDevice(FtSmartDefine.DvsSearchRespond dvs, boolean value) {
        byte tmpNameData[] = new byte[10];
        System.arraycopy(dvs.setting.config.exconfig, 2, tmpNameData, 0, tmpNameData.length);
        String sn = "null";
        try {
            sn = new String(tmpNameData, "UTF8");
        } catch (Exception e) {
        }
        Log.i(logTag,"----------------------------");
        Log.i(logTag, String.format("Device setName         =%s",dvs.setting.boxInfor.alias));
        Log.i(logTag, String.format("Device setMac          =%s",dvs.setting.boxInfor.name));
        Log.i(logTag, String.format("Device setSn           =%s",sn));
        Log.i(logTag, String.format("Device setP2pIp        =%s",dvs.setting.p2pInfor.mainP2P));
        Time mTime = new Time();
        mTime.setToNow();
        // normalize(true) returns milliseconds and the division truncates to whole seconds as a
        // decimal string; for example, 12345678 ms becomes "12345".
        String timestampString = String.format("%d",mTime.normalize(true)/1000);
        boolean deviceExist = false;
        JSONArray savedDevices = new JSONArray();
        JSONObject jsonObj = new JSONObject();

        try {
            savedDevices = new JSONObject(prefs.getString("devicesSave", "{\"devices\":[]}")).optJSONArray("devices");
            for (int i_local = 0; i_local < savedDevices.length(); i_local ++ ) {
                JSONObject n_object = null;
                n_object = savedDevices.getJSONObject(i_local);
                String n_id = n_object.getString("ID");
                // Every entry with this ID is updated, so duplicate entries all get the same flag
                // and times.
                if (n_id.equals(dvs.setting.boxInfor.name)) {
                    deviceExist = true;
                    n_object.put("Gen", value);     //Set Generate flag 修正產生旗標
                    n_object.put("Gti", timestampString);     //Set Generate time stamp
                    n_object.put("Time", timestampString);
                }
            }

            // Only the ID, server and serial come from the search result. Port, Pass and Key are
            // numeric 0, which the registration code later reads with getInt and getString.
            if (!deviceExist) {
                JSONObject oj = new JSONObject();
                oj.put("ID", dvs.setting.boxInfor.name);
                oj.put("Ver", 1);
                oj.put("Server", dvs.setting.p2pInfor.mainP2P);
                oj.put("Port", 0);
                oj.put("SN", sn);
                oj.put("Pass", 0);
                oj.put("Key", 0);
                oj.put("En", true);
                oj.put("Gen", value);            //Set Generate flag 產生旗標
                oj.put("Gti", timestampString);    //Set generate time stamp 產生時間
                oj.put("Aen", false);
                oj.put("Ati", 0);
                oj.put("Ien", false);
                oj.put("Iti", 0);
                oj.put("Hen", false);
                oj.put("Hti", 0);
                oj.put("addit", new JSONArray());
                oj.put("Time", timestampString);    //Save generate device time
                savedDevices.put(oj);
            }

            // The setters write "update" as 1, while a merge writes 0.
            jsonObj.put("update", 1);
            jsonObj.put("devices", savedDevices);
            Log.d(logTag, String.format("1-----Save JSON=%s", jsonObj.toString(4)));
            prefs.edit().putString("devicesSave", jsonObj.toString()).commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the Gen flag for the device whose ID equals udpset.deviceIdText, or adds it as a Ver 2 entry
     * built from udpset. Refreshing "Time" makes this copy win over an older network copy in
     * mergeDevices.
     */
    public void setDeviceGen(KabNetDefine.Settings udpset, boolean value) {
        // Save JSON information
        boolean deviceExist = false;
        JSONArray savedDevices = new JSONArray();
        JSONObject jsonObj = new JSONObject();

        try {
            // Rereads the stored list so changes made by other setters or a merge are not lost.
            savedDevices = new JSONObject(prefs.getString("devicesSave", "{\"devices\":[]}")).optJSONArray("devices");

            Time mTime = new Time();
            mTime.setToNow();
            String timestampString = String.format("%d",mTime.normalize(true)/1000);

            // All entries matching the ID are updated, not just the first.
            for (int i_local = 0; i_local < savedDevices.length(); i_local ++ ) {
                JSONObject n_object = null;
                n_object = savedDevices.getJSONObject(i_local);
                String n_id = n_object.getString("ID");
                if (n_id.equals(udpset.deviceIdText)) {
                    deviceExist = true;
                    n_object.put("Gen", value);            //Set Generate flag 修正產生旗標
                    n_object.put("Gti", timestampString);    //Set generate time stamp 修正時間
                    n_object.put("Time", timestampString);            //Set Time 更改時間
                }
            }

            // Unlike saveSearchedDevice, the new entry takes port, password and key from udpset.
            if (!deviceExist) {
                JSONObject oj = new JSONObject();  //Add new generate device 新增產生設備
                oj.put("Ver", 2);
                oj.put("ID", udpset.deviceIdText);
                oj.put("Server", udpset.serverHost);
                oj.put("Port", udpset.serverPort);
                oj.put("SN", udpset.serial);
                oj.put("Pass", udpset.devicePass);
                // Stored as a decimal string, e.g. key -5 becomes "-5".
                oj.put("Key", Integer.toString(udpset.key));    //Key as string
                oj.put("En", true);
                oj.put("Gen", value);    //Set Generate flag 產生旗標
                oj.put("Gti", timestampString);    //Set generate time stamp 產生時間
                oj.put("Aen", false);
                oj.put("Ati", 0);
                oj.put("Ien", false);
                oj.put("Iti", 0);
                oj.put("Hen", false);
                oj.put("Hti", 0);
                oj.put("addit", new JSONArray());
                oj.put("Time", timestampString);	//Time
                savedDevices.put(oj);
            }
            // Logs the key in decimal and hex, e.g. 255 as "255 FF".
            Log.d(logTag, String.format("DeviceUUID             = %d %X",udpset.key, udpset.key));
            Log.d(logTag, String.format("DeviceUUID toString    = %s ",Integer.toString(udpset.key)));

            jsonObj.put("update", 1);
            jsonObj.put("devices", savedDevices);
            Log.d(logTag, String.format("2-----Save JSON=%s", jsonObj.toString(4)));
            prefs.edit().putString("devicesSave", jsonObj.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Gen flag of the first saved device whose ID equals DeviceID, or false when none
     * matches or the entry cannot be read. It also replaces the stored context, listener, network
     * manager and preferences.
     */
    public boolean isDeviceGen(Context gContext, final NetManager uListener, FtNetManager net, String DeviceID) {
        boolean ret = false;

        context = gContext;
        listener = uListener;
        netManager = net;
        // Assigning prefs here lets the setters run even when initDevices has not.
        prefs = context.getSharedPreferences("DevicesInfo", Context.MODE_PRIVATE);

        try {
            JSONObject jsobj = new JSONObject(prefs.getString("devicesSave", "{\"devices\":[]}"));
            JSONArray localDevices = jsobj.optJSONArray("devices");

            Log.d(logTag, String.format("-----Read JSON=%s", localDevices.toString(4)));

            for (int i_all = 0; i_all < localDevices.length(); i_all ++) {
				JSONObject n_object = localDevices.getJSONObject(i_all);
				if (n_object.getString("ID").equals(DeviceID))
				{
					// Only the first match counts; getBoolean also accepts the strings "true" and
					// "false", and a missing Gen key gives a JSONException and so false.
					return n_object.getBoolean("Gen");    // Judge whether it is a generated device 判斷是否為產生的設備
				}
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same lookup as isDeviceGen, but it replaces only the context and preferences, leaving the
     * listener and network manager as they were.
     */
    public boolean isDeviceGenStored(Context gContext, String DeviceID) {
        boolean ret = false;
        context = gContext;
        prefs = context.getSharedPreferences("DevicesInfo", Context.MODE_PRIVATE);
        try {
            JSONObject jsobj = new JSONObject(prefs.getString("devicesSave", "{\"devices\":[]}"));
            JSONArray localDevices = jsobj.optJSONArray("devices");
            Log.d(logTag, String.format("-----Read JSON=%s", localDevices.toString(4)));
            for (int i_all = 0; i_all < localDevices.length(); i_all ++) {
                JSONObject n_object = null;
                n_object = localDevices.getJSONObject(i_all);
                if (n_object.getString("ID").equals(DeviceID)) {
                    return n_object.getBoolean("Gen");    // Judge whether it is a generated device 判斷是否為產生的設備
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sets the alarm flag for the device whose ID equals udpset.deviceIdText. A device that is not stored
     * yet is added with Gen false and Gti 0, as it was not created through setDeviceGen.
     */
    public void setDeviceAlarm(KabNetDefine.Settings udpset, boolean value) {
        // Save JSON information
        boolean deviceExist = false;
        JSONArray savedDevices = new JSONArray();
        JSONObject jsonObj = new JSONObject();

        try {
            savedDevices = new JSONObject(prefs.getString("devicesSave", "{\"devices\":[]}")).optJSONArray("devices");

            Time mTime = new Time();
            mTime.setToNow();
            String timestampString = String.format("%d",mTime.normalize(true)/1000);

            // Every entry with a matching ID gets the alarm flag, and its Time is refreshed so
            // this copy wins the next merge.
            for (int i_local = 0; i_local < savedDevices.length(); i_local ++ ) {
                JSONObject n_object = null;
                n_object = savedDevices.getJSONObject(i_local);
                String n_id = n_object.getString("ID");
                if (n_id.equals(udpset.deviceIdText)) {
                    deviceExist = true;
                    n_object.put("Aen", value);             //set alarm flag 設定警報旗標
                    n_object.put("Ati", timestampString);   //set alarm timestamp 設定警報產生時間
                    n_object.put("Time", timestampString);  //set update timestamp 設定最新更新時間
                }
            }

            // Port, password and key come from udpset, and the key is stored as a decimal string
            // as in setDeviceGen.
            if (!deviceExist) {
                JSONObject oj = new JSONObject();  //Add new device 新增設備
                oj.put("Ver", 2);                       //ver
                oj.put("ID", udpset.deviceIdText);             //deviceID
                oj.put("Server", udpset.serverHost);      //Server
                oj.put("Port", udpset.serverPort);
                oj.put("SN", udpset.serial);
                oj.put("Pass", udpset.devicePass);
                oj.put("Key", Integer.toString(udpset.key));    //Key as string
                oj.put("En", true);                     //enable 設備有效
                oj.put("Gen", false);                   //set generate flag
                oj.put("Gti", 0);                       //set generate timestamp
                oj.put("Aen", value);                   //set alarm flag 設定警報旗標
                oj.put("Ati", timestampString);         //set alarm timestamp 設定警報更新時間
                oj.put("Ien", false);
                oj.put("Iti", 0);
                oj.put("Hen", false);
                oj.put("Hti", 0);
                oj.put("addit", new JSONArray());
                oj.put("Time", timestampString);    //Time  update timestamp 設定更新時間
                savedDevices.put(oj);
            }
            Log.d(logTag, String.format("DeviceUUID             = %d %X",udpset.key, udpset.key));
            Log.d(logTag, String.format("DeviceUUID toString    = %s ",Integer.toString(udpset.key)));

            // Rewrites the whole list and commits synchronously, so isDeviceAlarm sees the new
            // flag right away.
            jsonObj.put("update", 1);               //update system flag 更新系統旗標
            jsonObj.put("devices", savedDevices);  //devices list 設備列表
            Log.d(logTag, String.format("2-----Save JSON=%s", jsonObj.toString(4)));
            prefs.edit().putString("devicesSave", jsonObj.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Aen alarm flag of the first saved device with this ID. It returns false when no
     * entry matches, when the list cannot be parsed, or when Aen is missing. It replaces the
     * stored context and preferences.
     */
    public boolean isDeviceAlarm(Context gContext, String DeviceID) {
        boolean ret = false;
        context = gContext;
        prefs = context.getSharedPreferences("DevicesInfo", Context.MODE_PRIVATE);
        try {
            JSONObject jsobj = new JSONObject(prefs.getString("devicesSave", "{\"devices\":[]}"));
            JSONArray localDevices = jsobj.optJSONArray("devices");
            Log.d(logTag, String.format("-----Read JSON=%s", localDevices.toString(4)));

            for (int i_all = 0; i_all < localDevices.length(); i_all ++) {
                JSONObject n_object = null;
                n_object = localDevices.getJSONObject(i_all);
                if (n_object.getString("ID").equals(DeviceID)) {
                    return n_object.getBoolean("Aen");    // Judge whether it is a alarm enable flag 判斷是否為警報旗標
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
