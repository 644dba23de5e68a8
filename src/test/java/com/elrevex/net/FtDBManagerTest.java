/*
 * Exercises the manager over one app database. Astronomic rows go through add, update and delete
 * on a named table and are read back by query. Device info takes the same path, including its
 * byte-array setting. A second test opens the helper twice so that the upgrade path runs.
 */
package com.elrevex.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FtDBManagerTest {

    @Test
    public void storesAstromicRowsAndDeviceInfo() {
        FtDBManager db = new FtDBManager(RuntimeEnvironment.getApplication());
        FtAstromicObject a = new FtAstromicObject(1, (short) 2024, (byte) 1, (byte) 1, 25200, (short) 2024, (byte) 1, (byte) 1, 61200);
        FtAstromicObject b = new FtAstromicObject(2, (short) 2024, (byte) 1, (byte) 2, 25260, (short) 2024, (byte) 1, (byte) 2, 61260);
        db.add("AstromicTable1", Arrays.asList(a, b));
        // Only b's month and end time change after it was stored, so the read-back shows which
        // columns the update wrote while the other fields keep their inserted values.
        b.iStartMonths = 12;
        b.iEndTimes = 60000;
        db.updateRecord("AstromicTable1", Arrays.asList(b));
        // After a is deleted exactly one row must remain, and it must be b with MasterID 2.
        db.deleteAstromic(a);
        List<FtAstromicObject> rows = db.query("AstromicTable1");
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).MasterID);
        assertEquals(2024, rows.get(0).iStartYear);
        assertEquals(12, rows.get(0).iStartMonths);
        assertEquals(2, rows.get(0).iStartDay);
        assertEquals(25260, rows.get(0).iStartTimes);
        assertEquals(60000, rows.get(0).iEndTimes);

        FtDeviceInfoObject dev = new FtDeviceInfoObject();
        dev.MasterID = 7;
        dev.DeviceId = "plug-7";
        dev.devIP = "192.168.1.20";
        dev.devPort = 6000;
        dev.Setting = new byte[] {1, 2, 3};
        db.addDeviceInfo(dev);
        // The update changes the address and shrinks the setting from three bytes to two; the
        // read-back must hold exactly the two-byte array.
        dev.devIP = "192.168.1.21";
        dev.Setting = new byte[] {4, 5};
        db.updateDeviceInfo(dev);
        List<FtDeviceInfoObject> devs = db.queryDeviceInfo();
        assertEquals(1, devs.size());
        assertEquals("plug-7", devs.get(0).DeviceId);
        assertEquals("192.168.1.21", devs.get(0).devIP);
        assertEquals(6000, devs.get(0).devPort);
        assertArrayEquals(new byte[] {4, 5}, devs.get(0).Setting);
        db.deleteDevcieInfo(dev);
        assertEquals(0, db.queryDeviceInfo().size());
        // Closed only after the last query, since every call above goes through this manager.
        db.closeDB();
    }

    @Test
    public void upgradeRecreatesEveryTable() {
        // The first open uses the default arguments; reopening the same file by name at version 2
        // makes SQLiteOpenHelper call onUpgrade whenever the stored version is lower.
        new FtDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().close();
        new FtDatabaseHelper(RuntimeEnvironment.getApplication(), "AstromicDB.db", null, 2).getWritableDatabase().close();
    }
}
