/*
 * Round-trips a command Packet and a discovery PluginInfo through their byte forms. The Packet
 * test checks that the frame is 152 bytes and that the device id is not stored plainly in the
 * header. It also checks that the command bytes stay plain and that Parse restores every field.
 * The discovery test checks that the leading "ECO Plugs" text is plain while the name area is not,
 * and that PluginInfo decodes the StandInPlug values. Flipping one bit in the name area makes
 * Parse return false.
 */
package com.elbenor.KabNetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elbenor.KabNetManager.KabNetDefine.Packet;
import com.elbenor.KabNetManager.KabNetDefine.PluginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

// Robolectric, so that native-lib is loaded by the same class loader as in the other tests
@RunWith(RobolectricTestRunner.class)
public class KabNetDefineTest {

    @Test
    public void frameHeaderIsEncodedAndTheCommandPlain() {
        Packet p = new Packet();
        p.timeMark = 0x12345678;
        p.msgCode = 23;
        p.deviceId = 0x1ED59;
        p.serial = "SN01ED59";
        p.key = 77;
        p.devicePass = "pass";
        p.cmd = 106;
        p.outState = 1;
        p.dimmableValue = 40;
        byte[] b = p.toBytes();
        // Every command frame is 152 bytes long.
        assertEquals(152, b.length);
        assertNotEquals(0x1ED59, KabNetManager.bytesToInt(Arrays.copyOfRange(b, 0x00c, 0x010)));
        assertEquals(106, b[0x04c]);
        assertEquals(40, b[0x054]);

        Packet q = new Packet();
        // Padded to 1024 bytes like a receive buffer, so Parse must ignore what follows the frame.
        q.Parse(Arrays.copyOf(b, 1024));
        assertEquals(0x12345678, q.timeMark);
        assertEquals(23, q.msgCode);
        assertEquals(0x1ED59, q.deviceId);
        assertEquals("SN01ED59", q.serial);
        assertEquals(77, q.key);
        assertEquals("pass", q.devicePass);
        assertEquals(106, q.cmd);
        assertEquals(1, q.outState);
        assertEquals(40, q.dimmableValue);
    }

    @Test
    public void discoveryPacketKeepsItsHeadPlainAndIsCheckedBySum() throws Exception {
        StandInPlug plug = new StandInPlug(0x2468, "Garden");
        // Closed at once; only its discovery bytes and its serial and port fields are used.
        plug.close();
        byte[] raw = plug.discovery();
        assertEquals("ECO Plugs", KabNetManager.bytesToText(Arrays.copyOfRange(raw, 10, 19)));
        assertNotEquals("Garden", KabNetManager.bytesToString(Arrays.copyOfRange(raw, 0x0c4, 0x0e4)));

        PluginInfo info = new PluginInfo();
        assertTrue(info.Parse(Arrays.copyOf(raw, 1024)));
        assertEquals(0x2468, info.deviceId);
        assertEquals("Garden", info.deviceName);
        assertEquals("ECO-78002468", info.deviceIdText);
        assertEquals(plug.serial, info.SecurityNumber);
        assertEquals("00000000", info.ModelName);
        assertEquals(plug.port, info.port);
        assertEquals(100, info.dimmableValue);
        assertEquals(123, info.SubVerson);

        // One flipped bit in the name area is enough for Parse to reject the whole packet.
        raw[0x0c4] ^= 1;
        assertFalse(new PluginInfo().Parse(raw));
    }
}
