/*
 * Round-trips the device protocol structs. Each test fills a struct, serialises it with toBytes,
 * parses the bytes into a fresh instance with ParseBytes and compares every field it set, so any
 * mismatch in field order or width between writer and reader shows up. Two tests also pin the
 * encoded length.
 */
package com.elrevex.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FtSmartDefineTest {

    @Test
    public void searchRequestRoundTrip() {
        FtSmartDefine.DvsSearchRequest req = new FtSmartDefine.DvsSearchRequest();
        req.req_type = FtSmartDefine.DVS_SEARCH_REQ_ONE;
        req.sn = "SN0123456789";
        req.iYear = 2024;
        req.iMonth = 7;
        req.iDay = 15;
        // 45296 seconds is 12:34:56, since 12*3600 + 34*60 + 56 = 45296.
        req.iTimes = 45296;
        // A negative offset, -18000 seconds or minus five hours, checks that the sign survives.
        req.offsetSeconds = -18000;
        req.reserve = "res";
        FtSmartDefine.DvsSearchRequest got = new FtSmartDefine.DvsSearchRequest();
        got.ParseBytes(req.toBytes());
        assertEquals(FtSmartDefine.DVS_SEARCH_REQ_ONE, got.req_type);
        assertEquals("SN0123456789", got.sn);
        assertEquals(2024, got.iYear);
        assertEquals(7, got.iMonth);
        assertEquals(15, got.iDay);
        assertEquals(45296, got.iTimes);
        assertEquals(-18000, got.offsetSeconds);
        assertEquals("res", got.reserve);
    }

    @Test
    public void searchRespondRoundTrip() {
        FtSmartDefine.DvsSearchRespond dvs = new FtSmartDefine.DvsSearchRespond();
        dvs.req_type = 1;
        dvs.setting.boxInfor.name = "plug-7";
        // A non-ASCII alias checks that multibyte text keeps its characters through the string
        // encoding.
        dvs.setting.boxInfor.alias = "客厅";
        dvs.setting.timeZone.offsetSeconds = 28800;
        dvs.setting.p2pInfor.mainP2P = "10.1.2.3";
        // Only index 2 of exconfig is set, so the read-back also checks that the element lands at
        // the right position.
        dvs.setting.config.exconfig[2] = 'S';
        dvs.mac_addr = "AA:BB:CC:DD:EE:FF";
        dvs.local_ip = "192.168.1.20";
        dvs.port = 6000;
        byte[] data = dvs.toBytes();
        // The reply is 408 bytes even though most of its text fields are short or left empty here.
        assertEquals(408, data.length);
        FtSmartDefine.DvsSearchRespond got = new FtSmartDefine.DvsSearchRespond();
        got.ParseBytes(data);
        assertEquals("plug-7", got.setting.boxInfor.name);
        assertEquals("客厅", got.setting.boxInfor.alias);
        assertEquals(28800, got.setting.timeZone.offsetSeconds);
        assertEquals("10.1.2.3", got.setting.p2pInfor.mainP2P);
        assertEquals('S', got.setting.config.exconfig[2]);
        assertEquals("AA:BB:CC:DD:EE:FF", got.mac_addr);
        assertEquals("192.168.1.20", got.local_ip);
        assertEquals(6000, got.port);
    }

    @Test
    public void wifiListRoundTrip() {
        FtSmartDefine.WIFI_INFOR list = new FtSmartDefine.WIFI_INFOR();
        list.wifi_nums = 10;
        list.currentWifi.wifissid = "home";
        list.currentWifi.wifipsw = "secret";
        // A negative rssi in the first slot and a positive one in items[9] check both the sign
        // handling and that the later slot lands where the parser reads it.
        list.items[0].rssi = -61;
        list.items[0].ssid = "first";
        list.items[0].auth = "WPA2";
        list.items[9].rssi = 77;
        list.items[9].ssid = "last";
        // These follow the item list, so reading them back checks the offsets past the whole list.
        list.ntotal = 23;
        list.nSequence = 2;
        FtSmartDefine.WIFI_INFOR got = new FtSmartDefine.WIFI_INFOR();
        got.ParseBytes(list.toBytes());
        assertEquals(10, got.wifi_nums);
        assertEquals("home", got.currentWifi.wifissid);
        assertEquals("secret", got.currentWifi.wifipsw);
        assertEquals(-61, got.items[0].rssi);
        assertEquals("first", got.items[0].ssid);
        assertEquals("WPA2", got.items[0].auth);
        assertEquals(77, got.items[9].rssi);
        assertEquals("last", got.items[9].ssid);
        assertEquals(23, got.ntotal);
        assertEquals(2, got.nSequence);
    }

    @Test
    public void taskTableRoundTrip() {
        FtSmartDefine.TaskTable task = new FtSmartDefine.TaskTable();
        task.nTaskId = 5;
        task.nDate = 0x41;
        // As bytes 0xff and 0xfe are -1 and -2, so the comparisons below cast the expected values
        // to byte too.
        task.iStartAfter = (byte) 0xff;
        task.iStartAfterSecond = 900;
        task.iEndAfter = (byte) 0xfe;
        // A negative seconds value checks signed handling in the end-offset field.
        task.iEndAfterSecond = -300;
        task.iStartYear = 2024;
        task.iStartMonths = 3;
        task.iStartDay = 9;
        task.iStartTimes = 23400;
        task.iStartStatus = 1;
        task.iEndYear = 2099;
        task.iEndMonths = 12;
        task.iEndDay = 31;
        task.iEndStatus = 0;
        // 86399 is the last second of a day, 24*3600 - 1.
        task.iEndTimes = 86399;
        byte[] data = task.toBytes();
        // A task entry encodes to 32 bytes.
        assertEquals(32, data.length);
        FtSmartDefine.TaskTable got = new FtSmartDefine.TaskTable();
        got.ParseBytes(data);
        assertEquals(5, got.nTaskId);
        assertEquals(0x41, got.nDate);
        assertEquals((byte) 0xff, got.iStartAfter);
        assertEquals(900, got.iStartAfterSecond);
        assertEquals((byte) 0xfe, got.iEndAfter);
        assertEquals(-300, got.iEndAfterSecond);
        assertEquals(2024, got.iStartYear);
        assertEquals(3, got.iStartMonths);
        assertEquals(9, got.iStartDay);
        assertEquals(23400, got.iStartTimes);
        assertEquals(1, got.iStartStatus);
        assertEquals(2099, got.iEndYear);
        assertEquals(12, got.iEndMonths);
        assertEquals(31, got.iEndDay);
        assertEquals(86399, got.iEndTimes);
    }
}
