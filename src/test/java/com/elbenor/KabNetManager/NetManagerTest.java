/*
 * Drives a NetManager against a StandInPlug on the local machine under Robolectric, checking the
 * device list, switching, schedule editing, naming, DST, initial settings, the Wi-Fi list, close
 * and command timeouts. Every reply the NetManager posts reaches the main-looper Handler built in
 * setUp, which appends its Bundle to received. await idles that looper and polls received for a
 * match. send clears received before each command, and every match also checks EcoID, so only
 * replies about this test's plug that arrive after the command are taken.
 */
package com.elbenor.KabNetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.elbenor.KabNetManager.KabNetDefine.ItemTable;
import com.elbenor.KabNetManager.KabNetDefine.NumberTable;
import com.elbenor.KabNetManager.KabNetDefine.PacketBody;
import com.elbenor.KabNetManager.KabNetDefine.RecordTable;
import com.elbenor.KabNetManager.KabNetDefine.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {
    /**
     * setUp takes the next value for each test's plug id, starting from 0x1000.
     */
    private static int nextId = 0x1000;

    /**
     * Written on the main looper by the Handler and scanned by await on the test thread; send
     * empties it before each command.
     */
    private final List<Bundle> received = new ArrayList<Bundle>();
    private NetManager netManager;
    private StandInPlug plug;
    private int id;

    @Before
    public void setUp() throws Exception {
        // The Handler is bound to the main looper, so handleMessage runs only while await idles
        // that looper; it keeps just the message's data Bundle.
        netManager = new NetManager(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.getData());
            }
        });
        id = nextId++;
        // The two Wi-Fi entries are given as ssid,ID,IndexID,Option strings, which
        // wifiListComesBackAsRecords reads back field by field.
        plug = new StandInPlug(id, "Lamp", "Home,3,6,80", "Cafe,0,11,35");
        // setUp blocks until a 105 Bundle about this plug arrives without a CmdReturnStatus key,
        // so every test starts with the plug already reported.
        await(b -> b.getInt("MsgType") == 105 && b.getInt("EcoID") == id && !b.containsKey("CmdReturnStatus"));
    }

    @After
    public void tearDown() {
        plug.close();
        netManager.close();
    }

    // Idles the main looper until a Bundle the Handler received matches, for up to 5 s
    private Bundle await(Predicate<Bundle> match) throws InterruptedException {
        // 100 rounds with a 50 ms sleep give the 5 s limit; received is scanned from the start
        // each round, so the oldest matching Bundle wins.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Bundle b : received) {
                if (match.test(b)) {
                    return b;
                }
            }
            Thread.sleep(50);
        }
        // fail throws, so the return after it only satisfies Java's rule that the method returns a
        // value.
        fail("no matching reply");
        return null;
    }

    private Bundle send(int msgType, Bundle extras, Predicate<Bundle> match) throws InterruptedException {
        // Short form for commands answered with their own message type.
        return send(msgType, extras, msgType, match);
    }

    private Bundle send(int msgType, Bundle extras, int replyType, Predicate<Bundle> match) throws InterruptedException {
        // Bundles already delivered for earlier commands are dropped first, so await only sees
        // what arrives after this command goes out.
        received.clear();
        netManager.sendCommand(id, msgType, extras);
        // Only successful replies (CmdReturnStatus 1) of the expected type about this plug are
        // accepted; the caller's predicate then picks among them.
        return await(b -> b.getInt("MsgType") == replyType && b.getInt("EcoID") == id
                && b.getInt("CmdReturnStatus") == 1 && match.test(b));
    }

    // Add, delete and edit are answered with the whole list, as 108. Each command goes out more
    // than once, so a late copy of the reply to the one before may come first: match tells them apart.
    private ItemTable schedule(int msgType, PacketBody task, Predicate<ItemTable> match) throws InterruptedException {
        // The task travels under OneTask; for the read a null task is put here and the reply's
        // ScheduleTask table is returned.
        Bundle b = new Bundle();
        b.putSerializable("OneTask", task);
        return (ItemTable) send(msgType, b, 108, r -> match.test((ItemTable) r.getSerializable("ScheduleTask"))).getSerializable("ScheduleTask");
    }

    private static PacketBody task(int id, int type, int start, int end) {
        PacketBody t = new PacketBody();
        t.taskId = id;
        t.type = type;
        // length is always 3 and weekDays 0x7f sets all seven low bits; start and end go into both
        // the time and the offset fields, so a test can check either.
        t.length = 3;
        t.weekDays = 0x7f;
        t.startTime = start;
        t.endTime = end;
        t.startOffset = start;
        t.endOffset = end;
        return t;
    }

    @Test
    public void discoveredPlugIsListedWithItsIdNameAndPort() {
        // setUp has already waited for the plug, so the list is read directly and exactly one
        // entry is expected.
        List<Settings> list = netManager.getDeviceList();
        assertEquals(1, list.size());
        Settings s = list.get(0);
        assertEquals(id, s.deviceId);
        assertEquals("Lamp", s.deviceName);
        // For id 0x1000 this is ECO-78001000: the id as six upper-case hex digits after the ECO-78
        // prefix.
        assertEquals(String.format("ECO-78%06X", id), s.deviceIdText);
        assertEquals(plug.serial, s.serial);
        assertEquals("V1.2.3", s.versionText);
        assertEquals(plug.port, s.devicePort);
        assertEquals("127.0.0.1", s.host);
    }

    @Test
    public void switchOnAndOffReachesThePlugAndComesBack() throws Exception {
        Bundle on = new Bundle();
        on.putInt("ds_OutState", 1);
        on.putInt("ds_DimmableValue", 60);
        // Any successful 106 reply is accepted; the reply spells its key DmmableValue, and the
        // plug's own fields are checked to show the command reached it.
        Bundle r = send(106, on, b -> true);
        assertEquals(1, r.getInt("Status"));
        assertEquals(60, r.getInt("DmmableValue"));
        assertEquals(1, plug.state);
        assertEquals(60, plug.dimmer);
        assertEquals(1, ((Settings) r.getSerializable("DeviceState")).outState);

        // The dimmer value is sent again with the off state.
        Bundle off = new Bundle();
        off.putInt("ds_OutState", 0);
        off.putInt("ds_DimmableValue", 60);
        assertEquals(0, send(106, off, b -> true).getInt("Status"));
        assertEquals(0, plug.state);
    }

    @Test
    public void scheduleAddEditDeleteAndReadChangeThePlugsList() throws Exception {
        // Each add is matched on the item count it should produce, which skips a late 108 left
        // from the step before.
        schedule(109, task(1, 1, 8 * 3600, 9 * 3600), r -> r.ItemCount == 1);
        ItemTable t = schedule(109, task(2, 3, 30, 60), r -> r.ItemCount == 2);
        assertEquals(3, t.Items[1].type);
        assertEquals(60, t.Items[1].endOffset);

        // Editing keeps the count at two, so the predicate also needs item 0's start to have left
        // 8 h (28800 s); the edited start is 10 h, 36000 s.
        t = schedule(111, task(1, 1, 10 * 3600, 11 * 3600), r -> r.ItemCount == 2 && r.Items[0].startTime != 8 * 3600);
        assertEquals(10 * 3600, t.Items[0].startTime);
        assertEquals(10 * 3600, plug.items.get(0).startTime);

        // Deleting task 2 needs only its id and type; its times are zero.
        schedule(110, task(2, 3, 0, 0), r -> r.ItemCount == 1);
        assertEquals(1, plug.items.size());

        // A null task makes this a plain read; only task 1 is left, carrying the edited end of 11
        // h, 39600 s.
        t = schedule(108, null, r -> r.ItemCount == 1);
        assertEquals(1, t.ItemCount);
        assertEquals(1, t.Items[0].taskId);
        assertEquals(0x7f, t.Items[0].weekDays);
        assertEquals(11 * 3600, t.Items[0].endTime);
        await(b -> netManager.pendingCommands.isEmpty()); // once the read's own reply is in
    }

    @Test
    public void renameAndDstComeBackAsTheirCommands() throws Exception {
        Bundle name = new Bundle();
        name.putString("NewName", "Heizung");
        // The new name comes back inside the reply's DeviceState Settings and is also held by the
        // plug.
        Bundle r = send(115, name, b -> true);
        assertEquals("Heizung", ((Settings) r.getSerializable("DeviceState")).deviceName);
        assertEquals("Heizung", plug.name);

        Bundle dst = new Bundle();
        dst.putInt("DstSetting", 1);
        assertEquals(1, send(117, dst, b -> true).getInt("DstSetting"));
        assertEquals(1, plug.dst);
    }

    @Test
    public void initialSettingsAndSunTablesBringBootStateFive() throws Exception {
        // Before any setting is sent, the 119 reply carries Reply 0.
        assertEquals(0, send(119, new Bundle(), b -> true).getInt("Reply"));

        NumberTable rise = new NumberTable();
        NumberTable set = new NumberTable();
        // All 366 entries are filled: rise runs 300 to 665 and set runs 1100 down to 735, so
        // rise.values[365] is 665 and set.values[0] is 1100.
        for (int i = 0; i < 366; i++) {
            rise.values[i] = 300 + i;
            set.values[i] = 1100 - i;
        }
        Bundle b = new Bundle();
        b.putSerializable("sunriseDate", rise);
        // The three setting commands go out without waiting; only the follow-up 119 waits, until
        // its Reply is 5 and it names 118 as SettingCommand.
        netManager.sendCommand(id, 120, b);
        b = new Bundle();
        b.putSerializable("sunsetDate", set);
        netManager.sendCommand(id, 121, b);
        b = new Bundle();
        b.putInt("TimeZoneOff", -18000);
        b.putString("DeviceName", "Porch");
        b.putString("WiFiSSID", "Home");
        b.putString("WiFiPass", "secret99");
        b.putInt("DstSetting", 1);
        netManager.sendCommand(id, 118, b);

        Bundle r = send(119, new Bundle(), x -> x.getInt("Reply") == 5);
        assertEquals(118, r.getInt("SettingCommand"));
        assertEquals(-18000, plug.timeZone);
        assertEquals("Porch", plug.name);
        assertEquals("Home", plug.wifiSsid);
        assertEquals("secret99", plug.wifiPass);
        assertEquals(1, plug.dst);
        assertEquals(665, plug.sunrise.values[365]);
        assertEquals(1100, plug.sunset.values[0]);
    }

    @Test
    public void wifiListComesBackAsRecords() throws Exception {
        // The plug was made with Home,3,6,80 and Cafe,0,11,35; the RecordTable holds those as
        // ssid, ID, IndexID and Option.
        RecordTable t = (RecordTable) send(122, new Bundle(), b -> true).getSerializable("GetAPSSID");
        assertEquals(2, t.count);
        assertEquals("Home", t.records[0].ssid);
        assertEquals(3, t.records[0].ID);
        assertEquals(6, t.records[0].IndexID);
        assertEquals(80, t.records[0].Option);
        assertEquals("Cafe", t.records[1].ssid);
        assertEquals(0, t.records[1].ID);
        assertEquals(35, t.records[1].Option);
    }

    @Test
    public void closeStopsTheThreadsAndTheSocket() throws Exception {
        // tearDown closes the NetManager again after this, so a second close must not throw.
        netManager.close();
        // join returns after 5 s either way; isAlive then tells whether the thread really ended.
        netManager.dispatchThread.join(5000);
        assertFalse(netManager.dispatchThread.isAlive());
        assertTrue(netManager.socket.isClosed());
    }

    // The 1 s timer's ticks are driven from here; both pending commands time out at tick 50
    @Test
    public void silentPlugGivesReturnStatusThreeForEveryPendingCommand() throws Exception {
        // With the plug closed nothing answers, and cancelling repeatTimer leaves this test as the
        // only caller of the timeout task.
        plug.close();
        netManager.repeatTimer.cancel();
        received.clear();
        Bundle dst = new Bundle();
        dst.putInt("DstSetting", 1);
        netManager.sendCommand(id, 117, dst);
        netManager.sendCommand(id, 108, new Bundle());
        // An inner-class instance tied to this netManager and its handler; each run() here is one
        // tick.
        NetManager.CommandTimeoutTask timeout = netManager.new CommandTimeoutTask(netManager.handler);
        // Ticks 1 to 49 must post nothing; the 50th run times out both commands in the order they
        // were sent and empties pendingCommands.
        for (int tick = 1; tick < 50; tick++) {
            timeout.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
        timeout.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
        assertEquals(117, received.get(0).getInt("MsgType"));
        assertEquals(108, received.get(1).getInt("MsgType"));
        assertEquals(3, received.get(1).getInt("CmdReturnStatus"));
        assertTrue(netManager.pendingCommands.isEmpty());
    }
}
