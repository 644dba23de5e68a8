/*
 * Runs MainActivity under Robolectric and checks the startup screens, switching a StandInPlug from
 * its row, relaying broadcast commands to the plug, and merging saved and account device lists
 * through an AccountServer. await, find, text, startWithPlug and click are public static so
 * SettingsActivityTest can reuse them. They read rows by building each row's view from the
 * ListView's adapter rather than from laid-out children. Tests that start a plug or a server store
 * it in a field so tearDown closes it and resets the wion.account.url property.
 */
package com.elbenor.WiOn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elbenor.KabNetManager.AccountManager;
import com.elbenor.KabNetManager.AccountServer;
import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.KabNetManager.StandInPlug;
import com.elbenor.hello.HelloActivity;
import com.elbenor.hello.LoginActivity;
import com.elbenor.kabDevice.kabSettingsActivity;
import com.elbenor.unlimit.viewPage.IntroduceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each startPlug takes the next id, counting up from 0x2000.
     */
    private static int nextId = 0x2000;

    StandInPlug plug;
    AccountServer server;

    @After
    public void tearDown() {
        if (plug != null) {
            plug.close();
        }
        // Only tests that set server also pointed the account URL at it, so only then is the
        // property reset.
        if (server != null) {
            server.stop();
            System.setProperty("wion.account.url", "http://127.0.0.1:9"); // no server: as pom.xml sets it
        }
    }

    // Idles the main looper until done holds, for up to 8 s
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 160 rounds with a 50 ms sleep give the 8 s limit; done is checked right after each idle,
        // so it sees what the main looper has just run.
        for (int i = 0; i < 160; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    // Row position of the plug named name in the main list, -1 while it is not listed
    public static int find(MainActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.listDevices);
        // Each row is built with getView(i, null, list) and its textDeviceName compared, so the
        // shown name decides; the first matching row is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(main, i, R.id.textDeviceName).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // The text of view id in row position of the main list, as the screen shows it
    public static String text(MainActivity main, int position, int id) {
        ListView list = (ListView) main.findViewById(R.id.listDevices);
        // Passing no view to recycle makes the adapter build a fresh row, so the text reflects its
        // current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    // Starts the app as Android would, past login and intro, and waits until the plug is listed.
    // A device screen is then opened with click(main, "Lamp", R.id.buttonSettings) and built from
    // shadowOf(main).getNextStartedActivity(); MainActivity relays its commands to the plug.
    public static MainActivity startWithPlug(String name) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // These preferences are written before the activity is built, so they are in place when it
        // starts; skip 1 is the value the start test uses to keep the login screen from opening.
        app.getSharedPreferences("UserLogin", Context.MODE_PRIVATE).edit().putInt("skip", 1).commit();
        app.getSharedPreferences("Myinfo", Context.MODE_PRIVATE).edit().putBoolean("firstRun", false).commit();
        // setup() takes the activity through create, start and resume.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> find(main, name) >= 0);
        return main;
    }

    // Clicks the button id (R.id.buttonTimer or R.id.buttonSettings) in the plug's row
    public static void click(MainActivity main, String name, int id) {
        ListView list = (ListView) main.findViewById(R.id.listDevices);
        // find must return a listed row here, as -1 would be passed straight to getView; the click
        // lands on a freshly built row view.
        list.getAdapter().getView(find(main, name), null, list).findViewById(id).performClick();
    }

    MainActivity startPlug() throws Exception {
        // The plug exists before MainActivity starts, with only its name given.
        plug = new StandInPlug(nextId++, "Lamp");
        return startWithPlug("Lamp");
    }

    @Test
    public void plugIsListedAndATapSwitchesIt() throws Exception {
        MainActivity main = startPlug();
        ListView list = (ListView) main.findViewById(R.id.listDevices);
        // the plug's first status (its dimmer) has reached the row before the tap
        await(() -> ((KabNetDefine.Settings) list.getAdapter().getItem(find(main, "Lamp"))).dimmableValue == 100);
        assertEquals("OFF", text(main, find(main, "Lamp"), R.id.textDeviceState));

        int row = find(main, "Lamp");
        // performItemClick delivers a row tap to the list's click listener, with the row number as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Both the plug and the row must show the switch; the dimmer stays at the 100 the plug
        // first reported.
        await(() -> plug.state == 1 && text(main, find(main, "Lamp"), R.id.textDeviceState).equals("ON"));
        assertEquals(100, plug.dimmer);
    }

    @Test
    public void screenCommandReachesThePlugAndItsReplyComesBackOnTheScreensAction() throws Exception {
        MainActivity main = startPlug();
        // The settings screen is only started here, not built; the checks are on the intent and on
        // the plug's id, name and ECO-78 text now held in Global.
        click(main, "Lamp", R.id.buttonSettings);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(kabSettingsActivity.class.getName(), opened.getComponent().getClassName());
        Global app = (Global) main.getApplication();
        assertEquals(plug.id, app.netDefine.deviceId);
        assertEquals("Lamp", app.deviceName);
        assertEquals(String.format("ECO-78%06X", plug.id), app.deviceId);

        final List<Bundle> replies = new ArrayList<Bundle>();
        // A not-exported receiver on the application context collects every
        // SettingsBroadcastReceiver broadcast, the action the reply is expected on.
        main.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent.getExtras());
            }
        }, new IntentFilter("SettingsBroadcastReceiver"), Context.RECEIVER_NOT_EXPORTED);
        // The command is limited to this package and carries the message type and DstSetting, the
        // key NetManagerTest passes to sendCommand for 117.
        Intent command = new Intent("MainBroadcastReceiver");
        command.setPackage(main.getPackageName());
        command.putExtra("MsgType", 117);
        command.putExtra("DstSetting", 1);
        main.sendBroadcast(command);
        await(() -> !replies.isEmpty());
        assertEquals(1, plug.dst);
        assertEquals(117, replies.get(0).getInt("MsgType"));
        assertEquals(1, replies.get(0).getInt("DstSetting"));
        assertEquals(plug.id, replies.get(0).getInt("EcoID"));
    }

    /**
     * Each call consumes one started activity; null means none is left.
     */
    String next(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void startShowsSplashIntroOnFirstRunAndLoginUnlessSavedOrSkipped() throws Exception {
        // the screens on top of the main one, the one shown first first
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HelloActivity.class.getName(), next(main));
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroduceActivity.class.getName(), intro.getComponent().getClassName());
        // The intro started on its own has no CancelFlag_YES in the first entry of its user list;
        // the one opened with buttonHelp has it.
        assertFalse(((List<String>) intro.getSerializableExtra("user")).get(0).contains("CancelFlag_YES"));
        assertEquals(LoginActivity.class.getName(), next(main));
        assertNull(next(main));

        main.findViewById(R.id.buttonHelp).performClick();
        intro = shadowOf(main).getNextStartedActivity();
        assertTrue(((List<String>) intro.getSerializableExtra("user")).get(0).contains("CancelFlag_YES"));

        // the second start: no intro; a saved account signs in without the login screen
        main.getSharedPreferences("UserLogin", Context.MODE_PRIVATE).edit().putString("user", "a@mail.example").putString("pass", "password1").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HelloActivity.class.getName(), next(main));
        assertNull(next(main));
        // The saved account ends up in Global.accountEmail with no login screen started.
        assertEquals("a@mail.example", ((Global) main.getApplication()).accountEmail);

        // With user removed and skip set to 1, only the splash screen is started.
        main.getSharedPreferences("UserLogin", Context.MODE_PRIVATE).edit().remove("user").putInt("skip", 1).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HelloActivity.class.getName(), next(main));
        assertNull(next(main));
    }

    /**
     * One device entry in the form used both in preferences and on the account, with Time stored
     * as a string; the merge test compares entries by ID and Time.
     */
    static JSONObject device(String id, int time) throws Exception {
        return new JSONObject().put("ID", id).put("Ver", 2).put("Server", "127.0.0.1").put("Port", 0)
                .put("SN", "SN" + id).put("Pass", "0000").put("Key", "0").put("Time", Integer.toString(time));
    }

    @Test
    public void savedAndAccountListsAreMergedIntoPreferencesAndAccount() throws Exception {
        // Port 0 lets the server pick a free one; the app reaches it through the wion.account.url
        // property set next.
        server = new AccountServer(0);
        server.start();
        System.setProperty("wion.account.url", server.getUrl());
        final int[] code = {0};
        // The callback only records the status code, and each account call is awaited until it
        // reads 200.
        AccountManager.AccountCallback done = (c, json) -> code[0] = c;
        AccountManager.getInstance().addUser("a@mail.example", "password1", done);
        await(() -> code[0] == 200);
        code[0] = 0;
        // the account has B, an older C and E; the phone has A and a newer C, and D is saved while
        // the app waits for the account's list
        JSONArray net = new JSONArray().put(device("ECO-78000B01", 100)).put(device("ECO-78000C01", 100)).put(device("ECO-78000E01", 100));
        AccountManager.getInstance().updateData("a@mail.example", "password1", net, done);
        await(() -> code[0] == 200);

        Context app = RuntimeEnvironment.getApplication();
        JSONArray local = new JSONArray().put(device("ECO-78000A01", 100)).put(device("ECO-78000C01", 200));
        // The saved JSON holds update 1 with devices A and C; the test later waits for update to
        // read 0.
        app.getSharedPreferences("DevicesInfo", Context.MODE_PRIVATE).edit()
                .putString("devicesSave", new JSONObject().put("update", 1).put("devices", local).toString()).commit();
        app.getSharedPreferences("UserLogin", Context.MODE_PRIVATE).edit()
                .putString("user", "a@mail.example").putString("pass", "an old password").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KabNetDefine.Settings d = new KabNetDefine.Settings();
        d.deviceIdText = "ECO-78000D01";
        d.serverHost = d.serial = d.devicePass = "0";
        // setDeviceGen with true stores device D; only its id text matters here, the other text
        // fields are just set to 0.
        DeviceStore.getInstance().setDeviceGen(d, true);
        // the user signs in again, as the login screen does
        ((Global) main.getApplication()).setAccount("a@mail.example", "password1");

        SharedPreferences prefs = app.getSharedPreferences("DevicesInfo", Context.MODE_PRIVATE);
        // Both sides must be finished: five devices on the account and update back at 0 in the
        // saved JSON.
        await(() -> server.getDevices("a@mail.example").length() == 5 && prefs.getString("devicesSave", "").contains("\"update\":0"));
        JSONObject saved = new JSONObject(prefs.getString("devicesSave", ""));
        assertEquals(0, saved.getInt("update"));
        // Both lists must hold the same order: the account's B, C and E, then the phone's A and
        // then D, with C carrying the phone's newer Time 200.
        for (JSONArray merged : new JSONArray[] {saved.getJSONArray("devices"), server.getDevices("a@mail.example")}) {
            assertEquals(5, merged.length());
            assertEquals("ECO-78000B01", merged.getJSONObject(0).getString("ID"));
            assertEquals("ECO-78000C01", merged.getJSONObject(1).getString("ID"));
            assertEquals(200, merged.getJSONObject(1).getInt("Time"));
            assertEquals("ECO-78000E01", merged.getJSONObject(2).getString("ID"));
            assertEquals("ECO-78000A01", merged.getJSONObject(3).getString("ID"));
            assertEquals("ECO-78000D01", merged.getJSONObject(4).getString("ID"));
        }
        // the account's devices reach the plug list too, though both sides held three
        await(() -> new ArrayList<>(main.netManager.devices).stream().filter(s -> s.deviceId == 0xB01 || s.deviceId == 0xE01).count() == 2);
    }
}
