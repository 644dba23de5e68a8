package com.elbenor.kabDevice;

import static com.elbenor.WiOn.MainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.KabNetManager.StandInPlug;
import com.elbenor.WiOn.MainActivity;
import com.elbenor.WiOn.MainActivityTest;
import com.elbenor.WiOn.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class kabInitializationDeviceActivityTest {
    /**
     * Counter for plug ids; each open takes the next one, and the id after it names a second
     * plug's access point in the scan list.
     */
    private static int nextId = 0x3000;

    StandInPlug plug;
    kabInitializationDeviceActivity screen;

    @After
    public void tearDown() {
        plug.close();
        // Null makes TimeZone fall back to the system zone on its next use.
        TimeZone.setDefault(null);
    }

    // Starts the app with a new plug that sees these networks (one of them the access point of
    // another plug), opens the plug from the main list and waits for the network list. The
    // stand-in answers from 127.0.0.1; NetManager gives a plug mode 1 when it answers from
    // 192.168.5.1, its own access point, so the test sets that mode on the listed plug.
    void open() throws Exception {
        int id = nextId++;
        // The ECO-78 entry is named after the id just after this plug's, so it stands for another
        // plug's access point and must be left out of the list.
        plug = new StandInPlug(id, "New", "Garage,0,1,15", "HomeNet,3,6,62",
                String.format("ECO-78%06X,0,1,90", id + 1), "Cafe,0,11,35", "Office,4,3,25");
        MainActivity main = MainActivityTest.startWithPlug("New");
        ListView list = (ListView) main.findViewById(R.id.listDevices);
        int row = MainActivityTest.find(main, "New");
        ((KabNetDefine.Settings) list.getAdapter().getItem(row)).mode = 1;
        list.performItemClick(null, row, row);
        screen = opened(main, kabInitializationDeviceActivity.class);
        // Runs 100 ms of main-looper work, then await polls until the scan shows at least one
        // network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> networks().getAdapter().getCount() > 0);
    }

    // The next screen of this class that main started, built and shown
    static <T extends Activity> T opened(MainActivity main, Class<T> screen) {
        Intent intent;
        do {
            // Skips screens of other classes. If main started none of this class,
            // getNextStartedActivity returns null and the loop throws NullPointerException.
            intent = shadowOf(main).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    ListView networks() {
        return (ListView) screen.findViewById(R.id.ListSSID);
    }

    EditText field(int id) {
        return (EditText) screen.findViewById(id);
    }

    // Picks the network in row, or Cancel (row -1) to type one, for the settings view
    void choose(int row) {
        if (row < 0) {
            screen.findViewById(R.id.IntroduceCancel).performClick();
        } else {
            networks().performItemClick(null, row, row);
        }
    }

    // Types code into the zip field as a user does: focus in, type, focus out (the lookup)
    void enterZip(String code) {
        field(R.id.editTextZipCode).requestFocus();
        field(R.id.editTextZipCode).setText(code);
        // Setting the text alone does not trigger the lookup; moving focus to the alias field
        // does. After that the field reads as the code with the city in brackets.
        field(R.id.editTextAlias).requestFocus();
    }

    String lastMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Dismissed as a user would close it, before the next step.
        dialog.dismiss();
        return message;
    }

    @Test
    public void networksAreListedBySignalWithoutPlugAccessPoints() throws Exception {
        open();
        String[] ssids = {"HomeNet", "Cafe", "Office", "Garage"};
        int[] icons = {R.drawable.wifilock3_hd, R.drawable.wifi2_hd, R.drawable.wifilock1_hd, R.drawable.wifi0_hd};
        ListView list = networks();
        // Four rows come from five entries: the plug access point is dropped, and the rest are
        // ordered by their last number, highest first (62, 35, 25, 15).
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(ssids[i], ((TextView) row.findViewById(R.id.WiFiSSIDtextView1)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.WiFiAuthimageView1);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // two more scans in a busy building, twenty networks each at two signals in turn
        for (int scan = 0; scan < 2; scan++) {
            plug.networks.clear();
            for (int i = 0; i < 20; i++) {
                KabNetDefine.TextRecord r = new KabNetDefine.TextRecord();
                r.ssid = "Flat" + scan + "-" + i;
                // Signals alternate between 40 and 60 by the parity of i.
                r.Option = 40 + i % 2 * 20;
                plug.networks.add(r);
            }
            screen.findViewById(R.id.ButtonUpdate).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Rows accumulate across scans: 4 + 20 after the first and 4 + 40 = 44 after the
            // second. A rescan therefore adds new names without dropping earlier ones.
            final int count = 24 + 20 * scan;
            await(() -> networks().getAdapter().getCount() == count);
        }
        // Every adjacent pair of the 44 rows must be in non-increasing signal order.
        for (int i = 1; i < 44; i++) {
            assertTrue(((MainActivity.NetworkItem) list.getAdapter().getItem(i - 1)).signal
                    >= ((MainActivity.NetworkItem) list.getAdapter().getItem(i)).signal);
        }

        // Row 0 is HomeNet at 62. Row 1 is Flat0-1, the first 60 entry of the earlier scan.
        choose(1);
        assertEquals("Flat0-1", field(R.id.editTextSSID).getText().toString());
        // Back returns to the list, and Cancel then opens the settings view with an empty SSID for
        // typing one.
        screen.findViewById(R.id.imageButtonBack).performClick();
        choose(-1);
        assertEquals("", field(R.id.editTextSSID).getText().toString().trim());
    }

    @Test
    public void zipAndAreaCodesAreFoundWithTheirCity() throws Exception {
        open();
        choose(0);
        enterZip("10001");
        assertEquals("10001 (New York)", field(R.id.editTextZipCode).getText().toString());

        screen.findViewById(R.id.checkBoxCanada).performClick();
        // Ticking Canada switches the prompt to a phone area code, and the lookup then takes area
        // codes.
        assertEquals(screen.getString(R.string.Phone_Area_Code),
                ((TextView) screen.findViewById(R.id.TextZipCodePrompt)).getText().toString());
        enterZip("416");
        assertEquals("416 (Toronto)", field(R.id.editTextZipCode).getText().toString());
    }

    @Test
    public void saveSendsSunTablesAndSettingsAndThePlugIsSaved() throws Exception {
        open();
        choose(0);
        enterZip("10001");
        field(R.id.editTextAlias).setText("Porch");
        field(R.id.editTextPassword).setText("secret99");
        // Set before Save, so the zone sent to the plug is this one: -5 h, or -18000 s, with
        // daylight saving sent as 1.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        screen.findViewById(R.id.buttonSaveSetting).performClick();
        // Waits until the plug is configured and both sun tables have a positive value in their
        // last slot, index 365.
        await(() -> plug.configured && plug.sunrise.values[365] > 0 && plug.sunset.values[365] > 0);

        assertEquals("Porch", plug.name);
        assertEquals("HomeNet", plug.wifiSsid);
        assertEquals("secret99", plug.wifiPass);
        assertEquals(1, plug.dst);
        assertEquals(-5 * 3600, plug.timeZone);
        // New York in standard time, minutes after midnight: 1 January 7:20 to 16:39, 21 June
        // (day 172 of 2016) 4:25 to 19:31
        assertEquals(440, plug.sunrise.values[0], 5);
        // The third argument allows each table value to differ from the expected one by up to 5
        // minutes.
        assertEquals(999, plug.sunset.values[0], 5);
        assertEquals(265, plug.sunrise.values[172], 5);
        assertEquals(1171, plug.sunset.values[172], 5);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Runs 500 ms of main-looper work so the success view can appear.
        await(() -> screen.findViewById(R.id.SetMySwitchMsgSuccessfully) != null);
        assertEquals(screen.getString(R.string.Congratulationssuccessfully),
                ((TextView) screen.findViewById(R.id.SetMySwitchMsgSuccessfully)).getText().toString());
        // The saved plug is the first element of the devices array in the devicesSave JSON string.
        // Its ID is ECO-78 followed by the plug id as six hex digits.
        JSONObject saved = new JSONObject(screen.getSharedPreferences("DevicesInfo", Context.MODE_PRIVATE)
                .getString("devicesSave", "")).getJSONArray("devices").getJSONObject(0);
        assertEquals(String.format("ECO-78%06X", plug.id), saved.getString("ID"));
        assertEquals("Porch", saved.getString("Name"));

        // the app restarts on the home network; the plug's settings show the time zone it was given
        MainActivity restarted = MainActivityTest.startWithPlug("Porch");
        ListView list = (ListView) restarted.findViewById(R.id.listDevices);
        await(() -> ((KabNetDefine.Settings) list.getAdapter().getItem(MainActivityTest.find(restarted, "Porch"))).timeZone == -5 * 3600);
        MainActivityTest.click(restarted, "Porch", R.id.buttonSettings);
        kabSettingsActivity settings = opened(restarted, kabSettingsActivity.class);
        assertEquals(settings.getString(R.string.Device_Time_Zone) + " -18000",
                ((TextView) settings.findViewById(R.id.textViewSettingDTZ)).getText().toString());

        // the success screen restarts the app once the phone is off the plug's network, and stays
        // responsive while it waits
        assertNotSame(Looper.getMainLooper(), screen.rebootHandler.getLooper());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void emptyNameEmptyZipAndUnknownZipAreRefused() throws Exception {
        open();
        // Cancel gives a form with no network chosen and no zip, so Save stops at the missing zip
        // first.
        choose(-1);
        field(R.id.editTextAlias).setText("Porch");
        screen.findViewById(R.id.buttonSaveSetting).performClick();
        assertEquals(screen.getString(R.string.Please_input_Zip_Code), lastMessage());

        // An unknown code is marked not found in the field, and an alert asks for another.
        enterZip("99999");
        assertEquals("99999 (" + screen.getString(R.string.Not_found_the_city) + ")",
                field(R.id.editTextZipCode).getText().toString());
        assertEquals(screen.getString(R.string.Please_reinput_zip), lastMessage());

        enterZip("10001");
        field(R.id.editTextAlias).setText("");
        screen.findViewById(R.id.buttonSaveSetting).performClick();
        assertEquals(screen.getString(R.string.NameIsEmpty), lastMessage());

        // Gives any request sent by mistake time to arrive. The plug must stay unconfigured and
        // Save must stay visible after all three refusals.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plug.configured);
        assertTrue(screen.findViewById(R.id.buttonSaveSetting).isShown());
    }
}
