/*
 * Runs EchoApi against a fresh EchoStandInServer for each test, passing its URL through the
 * "wion.echo.url" property. The callbacks store their results in static fields. The assertions
 * read those fields right after each call, so they expect every callback to have run before the
 * call returns.
 */
package com.echo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.echo.client.ConnectTypes.ConnectType;
import com.echo.client.model.Device;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class EchoApiTest {

    private EchoStandInServer server;

    @BeforeClass
    public static void initOnce() {
        EchoApi.init();
    }

    @Before
    public void startServer() throws Exception {
        server = new EchoStandInServer();
        // Set before each test so EchoApi talks to that test's own server.
        System.setProperty("wion.echo.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Name, serial and p2p values are all derived from the mac, so each test device is unique by
     * its mac alone.
     */
    private static Device device(String mac, boolean on, ConnectType type) {
        Device device = new Device();
        device.setName("plug " + mac);
        device.setMac(mac);
        device.setSn("sn-" + mac);
        device.setP2p("p2p-" + mac);
        device.setEchoSwitch(on);
        device.setConnectType(type);
        return device;
    }

    private static final Device A = device("AA:01", true, ConnectType.WLANConnectedType);
    private static final Device B = device("BB:02", false, ConnectType.WWANConnectedType);
    /**
     * Never passed to freshPin, so the server does not know it.
     */
    private static final Device UNKNOWN = device("CC:03", true, ConnectType.WLANConnectedType);

    /**
     * Static so the callback lambdas can write them. They are not reset between tests, so each
     * test sets them with its own call first.
     */
    private static int code;
    private static String msg;
    private static List<Device> loaded;

    private static void freshPin(String pin, Device... devices) {
        EchoApi.getInstance().freshPin(pin, Arrays.asList(devices), (c, m) -> { code = c; msg = m; });
    }

    private static List<Device> checkPin(String pin) {
        // Reset before the call: an empty list after it means the callback never ran, while null
        // means it ran with null.
        loaded = new ArrayList<>();
        EchoApi.getInstance().checkPin(pin, Arrays.asList(A, B, UNKNOWN), list -> loaded = list);
        return loaded;
    }

    /** The device as checkPin gave it back: mac, switch, connect type and valid. */
    private static void assertDevice(Device expected, boolean on, boolean valid, Device actual) throws Exception {
        // Read through reflection with setAccessible, since the test reads the flag through the
        // field rather than a getter.
        Field validField = Device.class.getDeclaredField("valid");
        validField.setAccessible(true);
        assertEquals(expected.getMac(), actual.getMac());
        assertEquals(on, actual.isEchoSwitch());
        assertEquals(expected.getConnectType(), actual.getConnectType());
        assertEquals(valid, validField.getBoolean(actual));
    }

    @Test
    public void freshPinRegistersTheDevices() {
        freshPin("1234", A, B);
        assertEquals(200, code);
        assertEquals("2 devices registered", msg);
    }

    @Test
    public void checkPinListsRegisteredAndUnknownDevices() throws Exception {
        freshPin("1234", A, B);
        List<Device> list = checkPin("1234");
        // Three entries because checkPin always passes A, B and UNKNOWN, and they come back in
        // that order.
        assertEquals(3, list.size());
        assertDevice(A, true, true, list.get(0));
        assertDevice(B, false, true, list.get(1));
        // UNKNOWN comes back off and not valid although its own switch is on, so these values come
        // from the server's reply.
        assertDevice(UNKNOWN, false, false, list.get(2));
    }

    @Test
    public void updateSettingSwitchesOneDevice() throws Exception {
        freshPin("1234", A, B);
        // Carries only the mac and the new switch, with a null connect type. The later check still
        // expects B's own type, so only the switch should change.
        Device b = device(B.getMac(), true, null);
        EchoApi.getInstance().updateSetting("1234", b, (c, m) -> { code = c; msg = m; });
        assertEquals(200, code);
        List<Device> list = checkPin("1234");
        assertDevice(A, true, true, list.get(0));
        assertDevice(B, true, true, list.get(1));
    }

    @Test
    public void errorsReachTheCallbacks() {
        // an unregistered PIN gets a reply without a devices array
        assertNull(checkPin("9999"));
        // With the server gone the next call fails, and the callback gets -1 and an exception
        // text.
        server.stop();
        freshPin("1234", A, B);
        assertEquals(-1, code);
        assertTrue(msg.contains("Exception"));
    }
}
