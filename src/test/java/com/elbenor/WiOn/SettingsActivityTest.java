/*
 * Exercises kabSettingsActivity as started from a MainActivity row, with a StandInPlug as the
 * device and an AccountServer for account and voice-service calls. open builds the whole chain in
 * order: the server and its URL property, an optional account saved in UserLogin, the plug, the
 * main screen, then the settings screen from the intent the settings button started. Dialog-driven
 * flows go through tap and link, which wait on dialogs, the server and the checkbox rather than on
 * fixed delays. Every test calls open first, as tearDown closes plug and stops server without null
 * checks.
 */
package com.elbenor.WiOn;

import static com.elbenor.WiOn.MainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;

import com.elbenor.KabNetManager.AccountManager;
import com.elbenor.KabNetManager.AccountServer;
import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.KabNetManager.StandInPlug;
import com.elbenor.hello.LoginActivity;
import com.elbenor.kabDevice.kabSettingsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

// Each flow of the settings screen, opened from the main screen's row of a stand-in plug; device
// commands go through MainActivity's relay, voice-service calls to the account stand-in.
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    static final String EMAIL = "user@mail.example";
    /**
     * Plug ids in this class count up from 0x3000.
     */
    private static int nextId = 0x3000;

    StandInPlug plug;
    AccountServer server;
    MainActivity main;
    kabSettingsActivity settings;
    /**
     * The plug's ECO-78 id text, the key under which the account server and DeviceStore are
     * checked for links.
     */
    String id;

    @After
    public void tearDown() {
        plug.close();
        server.stop();
        System.setProperty("wion.account.url", "http://127.0.0.1:9"); // no server: as pom.xml sets it
    }

    // Starts the app with a plug "Lamp", logged in to an account or skipped, and opens its settings
    void open(boolean loggedIn) throws Exception {
        server = new AccountServer(0);
        server.start();
        System.setProperty("wion.account.url", server.getUrl());
        // The account is created on the server before its login is saved, so MainActivity starts
        // signed in to an account that exists.
        if (loggedIn) {
            final int[] code = {0};
            AccountManager.getInstance().addUser(EMAIL, "password1", (c, json) -> code[0] = c);
            await(() -> code[0] == 200);
            RuntimeEnvironment.getApplication().getSharedPreferences("UserLogin", Context.MODE_PRIVATE).edit()
                    .putString("user", EMAIL).putString("pass", "password1").commit();
        }
        plug = new StandInPlug(nextId++, "Lamp");
        main = MainActivityTest.startWithPlug("Lamp");
        MainActivityTest.click(main, "Lamp", R.id.buttonSettings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(kabSettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the exact intent the click started, so the screen gets the extras and Global
        // state the main screen set.
        settings = Robolectric.buildActivity(kabSettingsActivity.class, intent).setup().get();
        id = ((Global) settings.getApplication()).netDefine.deviceIdText;
    }

    CheckBox box(int viewId) {
        return (CheckBox) settings.findViewById(viewId);
    }

    // Taps the latest dialog's button and waits until no progress dialog is left showing
    void tap(int which) throws Exception {
        // Uses the latest alert dialog, so it must be called right after the action that opens
        // one.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        // Also done when the latest dialog is not a ProgressDialog at all, which covers flows that
        // never show one.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    // Taps the box, answers YES and waits for the account stand-in to show the device (un)linked
    void link(int viewId, String service, boolean on) throws Exception {
        // service is the server's link kind: device for the CheckBoxSettingAlexa box and data for
        // CheckBoxSettingGoogleHome, as these tests pass them; the box must also settle before the
        // next step.
        box(viewId).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        await(() -> (server.getLinked(service, id) != null) == on && box(viewId).isChecked() == on);
    }

    String title() {
        // Title of the latest alert dialog, read after a link has finished.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void renameReachesThePlugAndTheLinkedVoiceServicesThenCloses() throws Exception {
        open(true);
        // Both links are made first, so the rename has two linked records to update.
        link(R.id.CheckBoxSettingAlexa, "device", true);
        link(R.id.CheckBoxSettingGoogleHome, "data", true);
        ((EditText) settings.findViewById(R.id.editTextSettingRename)).setText("Heater");
        settings.findViewById(R.id.imageButtonSettingDone).performClick();
        // Finishing is awaited here, unlike in unchangedNameJustCloses; the data record nests the
        // name under properties.name.name.
        await(() -> settings.isFinishing());
        assertEquals("Heater", plug.name);
        await(() -> server.getLinked("device", id).optString("Name").equals("Heater"));
        JSONObject data = server.getLinked("data", id);
        assertEquals("Heater", data.getJSONObject("properties").getJSONObject("name").getString("name"));
    }

    @Test
    public void unchangedNameJustCloses() throws Exception {
        open(false);
        settings.findViewById(R.id.imageButtonSettingDone).performClick();
        // With the rename field left as Lamp, Done finishes at once and no command is pending.
        assertTrue(settings.isFinishing());
        assertTrue(main.netManager.pendingCommands.isEmpty());
        assertEquals("Lamp", plug.name);
    }

    @Test
    public void dstOnAndOffReachThePlugAndTheReplyIsNotSentBack() throws Exception {
        open(false);
        CheckBox dst = box(R.id.CheckBoxSettingDST);
        assertFalse(dst.isChecked());
        dst.performClick();
        // After each tap the test waits until the plug holds the value and no command is pending.
        await(() -> plug.dst == 1 && main.netManager.pendingCommands.isEmpty());
        assertTrue(dst.isChecked());
        dst.performClick();
        await(() -> plug.dst == 0 && main.netManager.pendingCommands.isEmpty());

        // a reply that differs from the box turns it and sends nothing back; the next tap is sent
        plug.dst = 1;
        // The reply is broadcast straight to the settings screen on the action MainActivity relays
        // replies on, with status 1 and DstSetting 1.
        Intent reply = new Intent("SettingsBroadcastReceiver").setPackage(settings.getPackageName());
        settings.sendBroadcast(reply.putExtra("MsgType", 117).putExtra("CmdReturnStatus", 1).putExtra("DstSetting", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dst.isChecked());
        // An empty pendingCommands shows the box change caused by the reply sent no 117.
        assertTrue(main.netManager.pendingCommands.isEmpty());
        // The box is checked now, so this tap must bring the plug back to 0.
        dst.performClick();
        await(() -> plug.dst == 0 && main.netManager.pendingCommands.isEmpty());
    }

    @Test
    public void alexaLinksAndUnlinksAndKeepsItsFlag() throws Exception {
        open(true);
        link(R.id.CheckBoxSettingAlexa, "device", true);
        // The device record takes the plug's current name.
        assertEquals("Lamp", server.getLinked("device", id).getString("Name"));
        // isDeviceAlarm follows the link: true after linking, false after unlinking.
        assertTrue(DeviceStore.getInstance().isDeviceAlarm(settings, id));
        link(R.id.CheckBoxSettingAlexa, "device", false);
        assertFalse(DeviceStore.getInstance().isDeviceAlarm(settings, id));
    }

    @Test
    public void googleConnectsAndDisconnectsWithSuccessDialogs() throws Exception {
        open(true);
        link(R.id.CheckBoxSettingGoogleHome, "data", true);
        // The same SUCCESS title is shown after both connecting and disconnecting.
        assertEquals("Set Google Assistant SUCCESS", title());
        assertTrue(DeviceStore.getInstance().isDeviceGenStored(settings, id));
        link(R.id.CheckBoxSettingGoogleHome, "data", false);
        assertEquals("Set Google Assistant SUCCESS", title());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(DeviceStore.getInstance().isDeviceGenStored(settings, id));
    }

    @Test
    public void eitherBoxAsksForLoginWhenNoAccountIsLoggedIn() throws Exception {
        open(false);
        for (int viewId : new int[] {R.id.CheckBoxSettingAlexa, R.id.CheckBoxSettingGoogleHome}) {
            // skip is set to 3 before each box tap; after YES the login screen is started and skip
            // reads 0.
            settings.getSharedPreferences("UserLogin", 0).edit().putInt("skip", 3).commit();
            box(viewId).performClick();
            // With no account signed in, the box stays unchecked.
            assertFalse(box(viewId).isChecked());
            tap(DialogInterface.BUTTON_POSITIVE);
            Intent login = shadowOf(settings).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(0, settings.getSharedPreferences("UserLogin", 0).getInt("skip", -1));
        }
        assertNull(server.getLinked("device", id));
        assertNull(server.getLinked("data", id));
    }

    @Test
    public void eachHelpLinkOpensItsPage() throws Exception {
        open(false);
        // The three arrays pair by index: the HowToAlexa link opens WebShowHowToAlexa with
        // HowToAlexa.htm, the HelpRemoteControl link opens WebShowHowToGoogle with
        // HowToGoogle.htm.
        Class<?>[] screens = {WebShowHowToAlexa.class, WebShowHowToGoogle.class};
        int[] links = {R.id.HowToAlexa, R.id.HelpRemoteControl};
        String[] pages = {"HowToAlexa.htm", "HowToGoogle.htm"};
        for (int i = 0; i < 2; i++) {
            settings.findViewById(links[i]).performClick();
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each page screen is built from the intent the link started.
            android.app.Activity page = Robolectric.buildActivity((Class<android.app.Activity>) screens[i], intent).setup().get();
            WebView web = (WebView) page.findViewById(R.id.MoreWebShow);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // read() returns -1 for an empty asset, so a positive first byte shows the page file
            // has content.
            assertTrue(page.getAssets().open(pages[i]).read() > 0);
            page.findViewById(R.id.imageButtonMoreWebShowBack).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void silentPlugGivesTryAgain() throws Exception {
        open(false);
        // Closing the plug after the screen is open leaves the rename command unanswered.
        plug.close();
        ((EditText) settings.findViewById(R.id.editTextSettingRename)).setText("Heater");
        settings.findViewById(R.id.imageButtonSettingDone).performClick();
        await(() -> !main.netManager.pendingCommands.isEmpty());
        // the 115 command is aged to its 48th second, so that the 1 s timer gives up on it soon
        Field age = KabNetDefine.ParamBundle.class.getDeclaredField("age");
        // age is private in ParamBundle, so it is set by reflection, inside a block synchronized
        // on pendingCommands itself.
        age.setAccessible(true);
        synchronized (main.netManager.pendingCommands) {
            age.setInt(main.netManager.pendingCommands.get(0), 48);
        }
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The timeout ends in the NetNotTryAgain message, and the screen stays open.
        assertEquals(settings.getString(R.string.NetNotTryAgain),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(settings.isFinishing());
    }
}
