package com.elrevex.net;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FtNetManagerTest {

    // The stand-ins share the family's port on this machine (SO_REUSEADDR), and the search goes
    // to the loopback broadcast address, which reaches every one of them.
    @Test
    public void findsEachDeviceOnce() throws Exception {
        String broadcast = System.setProperty("wion.ft.broadcast", "127.255.255.255");
        int port = FtSmartDefine.SMARTCTRL_BROADCAST_PORT;
        FtStandInDevice[] plugs = {
                new FtStandInDevice(port, "AA:00:00:00:00:01", "plug-1", "127.0.0.2"),
                new FtStandInDevice(port, "AA:00:00:00:00:02", "plug-2", "127.0.0.3"),
                new FtStandInDevice(port, "AA:00:00:00:00:01", "plug-1", "127.0.0.4")}; // the first one answering again
        try {
            FtNetManager net = new FtNetManager();
            for (int i = 0; i < 50 && net.GetSmartDevices().size() < 2; i++) {
                Thread.sleep(100);
            }
            Thread.sleep(1500); // every answer of a second round is in
            List<FtSmartDefine.DvsSearchRespond> devices = net.GetSmartDevices();
            assertEquals(2, devices.size());
            for (FtSmartDefine.DvsSearchRespond d : devices) {
                assertEquals(d.mac_addr.endsWith("1") ? "plug-1" : "plug-2", d.setting.boxInfor.name);
                assertEquals(FtSmartDefine.SMARTCTRL_DEFAULT_PORT, d.port);
            }
        } finally {
            if (broadcast != null) {
                System.setProperty("wion.ft.broadcast", broadcast);
            } else {
                System.clearProperty("wion.ft.broadcast");
            }
            for (FtStandInDevice plug : plugs) {
                plug.close();
            }
        }
    }
}
