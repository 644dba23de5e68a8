/*
 * Setup order matters here. The account URL property must be set before MainActivity is built, and
 * both plugs must exist before launch so the app can find them. Results are printed rather than
 * asserted, so the method passes whatever the main screen ends up showing. The server and the
 * plugs are closed at the end.
 */
package com.elbenor.WiOn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elbenor.KabNetManager.AccountServer;
import com.elbenor.KabNetManager.StandInPlug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric with the stand-in account server and two stand-in plugs on
 * this machine, and prints what the main screen shows. Not part of the test run; run it with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AccountServer server = new AccountServer(0);
        server.start();
        System.setProperty("wion.account.url", server.getUrl());
        StandInPlug lamp = new StandInPlug(0x000101, "Lamp");
        StandInPlug fan = new StandInPlug(0x000102, "Fan");
        fan.state = 1;

        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("Launched " + launch.getComponent().getClassName() + "; the screens on top of it, in the order they show:");
        // Takes every intent MainActivity started during setup, in start order;
        // getNextStartedActivity returns null once the queue is empty.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            System.out.println("  " + next.getComponent().getClassName());
        }

        ListView list = (ListView) main.findViewById(R.id.listDevices);
        // Polls for up to 60 rounds of 50 ms, about 3 s, running pending main-looper work each
        // round, until both plugs appear. If they never do, the loop simply ends and the printout
        // shows fewer rows.
        for (int i = 0; i < 60 && list.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Main screen, " + list.getAdapter().getCount() + " plugs:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + MainActivityTest.text(main, i, R.id.textDeviceName) + "  "
                    + MainActivityTest.text(main, i, R.id.textDeviceState));
        }
        lamp.close();
        fan.close();
        server.stop();
    }
}
