// Stand-in for a Wi-Fi smart plug, a device that cannot be had here (see the class comment).
package com.elbenor.KabNetManager;

import com.elbenor.KabNetManager.KabNetDefine.NumberTable;
import com.elbenor.KabNetManager.KabNetDefine.Packet;
import com.elbenor.KabNetManager.KabNetDefine.PacketBody;
import com.elbenor.KabNetManager.KabNetDefine.TextRecord;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a Wi-Fi smart plug of the UDP protocol that NetManager speaks, so that the app
 * runs without the device. It announces itself to the app's discovery port 10228 once a second
 * and answers the app's frames (105-111, 115, 117-122) with the project's own KabNetDefine
 * structures and native encoding. Settings: wion.plug.app, the address it announces to (default
 * 127.0.0.1), and wion.plug.port, its own UDP port (default 0, any free port).
 * Run: StandInPlug id name [ssid,auth,channel,rssi ...]
 */
public class StandInPlug implements Runnable {
    public final int id;
    public final int port;
    public String serial;
    public String pass = "0000";
    public int key = 0x1234;
    public int version = 123;

    public volatile String name;
    public volatile int state;
    public volatile int dimmer = 100;
    public volatile int dst;
    public final List<PacketBody> items = new ArrayList<PacketBody>();
    public final List<TextRecord> networks = new ArrayList<TextRecord>();

    // What the initial settings (118, 120, 121) brought
    public volatile int settingCommand;
    public volatile boolean configured;
    public volatile int timeZone;
    public volatile String wifiSsid = "";
    public volatile String wifiPass = "";
    public final NumberTable sunrise = new NumberTable();
    public final NumberTable sunset = new NumberTable();

    private final DatagramSocket socket;
    private final InetAddress app;
    private volatile boolean running = true;

    public StandInPlug(int id, String name, String... networks) throws IOException {
        this.id = id;
        this.name = name;
        serial = String.format("SN%06X", id & 0xffffff);
        for (String n : networks) {
            String[] f = n.split(",");
            TextRecord r = new TextRecord();
            r.ssid = f[0];
            r.ID = Integer.parseInt(f[1]);
            r.IndexID = Integer.parseInt(f[2]);
            r.Option = Integer.parseInt(f[3]);
            this.networks.add(r);
        }
        app = InetAddress.getByName(System.getProperty("wion.plug.app", "127.0.0.1"));
        socket = new DatagramSocket(Integer.getInteger("wion.plug.port", 0));
        socket.setSoTimeout(1000);
        port = socket.getLocalPort();
        new Thread(this, "StandInPlug " + id).start();
    }

    public static void main(String[] args) throws IOException {
        new StandInPlug(Integer.decode(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length));
    }

    public void close() {
        running = false;
        socket.close();
    }

    @Override
    public void run() {
        long announced = 0;
        while (running) {
            try {
                if (System.currentTimeMillis() - announced >= 1000) {
                    announced = System.currentTimeMillis();
                    byte[] b = discovery();
                    socket.send(new DatagramPacket(b, b.length, app, 10228));
                }
                byte[] buf = new byte[1024];
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                answer(Arrays.copyOf(buf, in.getLength()), in.getSocketAddress());
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    // PluginInfo layout: plain head and id, checksum over the plain bytes, the rest encoded
    byte[] discovery() {
        byte[] b = new byte[0x110];
        b[5] = b[7] = (byte) 0x55;
        b[6] = b[8] = (byte) 0xaa;
        put(b, 10, KabNetManager.StringToBytesText("ECO Plugs", 9), 9);
        putInt(b, 0x018, version);
        putInt(b, 0x024, id);
        putInt(b, 0x028, state);
        put(b, 0x02c, KabNetManager.StringToBytesText(String.format("ECO-78%06X", id), 16), 16);
        put(b, 0x098, KabNetManager.StringToBytesText(serial, 12), 12);
        put(b, 0x0a4, KabNetManager.StringToBytesText(pass, 32), 32);
        put(b, 0x0c4, KabNetManager.StringToBytes(name, 32), 32);
        putInt(b, 0x0ec, port);
        putInt(b, 0x0f0, dimmer);
        putInt(b, 0x0f8, key);
        putInt(b, 0x10c, KabNetDefine.CPPCheckSum(b));
        byte[] out = new byte[b.length];
        KabNetDefine.CPPParseBytesBroadcastEncryption(b, out);
        return out;
    }

    private void answer(byte[] data, SocketAddress from) throws IOException {
        Packet p = new Packet();
        p.Parse(data);
        if (p.deviceId != id || p.msgCode == 0x69 || data.length < 152) {
            return;
        }
        byte[] reply;
        switch (p.cmd) {
            case 106:
                state = p.outState;
                dimmer = p.dimmableValue;
                reply = status(p);
                break;
            case 115:
                name = p.deviceName;
                reply = status(p);
                break;
            case 117:
                dst = p.dstSetting;
                reply = status(p);
                break;
            case 109:
            case 110:
            case 111:
                PacketBody body = new PacketBody();
                body.Parse(Arrays.copyOfRange(data, 0x054, 0x064));
                edit(p.cmd, body);
                reply = table(p);
                break;
            case 108:
                reply = table(p);
                break;
            case 118:
                if (data.length < 228) {
                    return;
                }
                timeZone = KabNetManager.bytesToInt(Arrays.copyOfRange(data, 0x050, 0x054));
                name = KabNetManager.bytesToString(Arrays.copyOfRange(data, 0x054, 0x074));
                wifiSsid = KabNetManager.bytesToString(Arrays.copyOfRange(data, 0x074, 0x094));
                wifiPass = KabNetManager.bytesToText(Arrays.copyOfRange(data, 0x094, 0x0d4));
                dst = KabNetManager.bytesToInt(Arrays.copyOfRange(data, 0x0d4, 0x0d8));
                settingCommand = 118;
                configured = true;
                return;
            case 120:
            case 121:
                if (data.length < 816) {
                    return;
                }
                NumberTable t = (p.cmd == 120) ? sunrise : sunset;
                for (int i = 0; i < 366; i++) {
                    t.values[i] = (data[0x050 + 2 * i] & 0xff) | ((data[0x051 + 2 * i] & 0xff) << 8);
                }
                settingCommand = p.cmd;
                reply = reply(p, p.cmd, 152);
                putInt(reply, 0x050, settingCommand);
                break;
            case 119:
                reply = reply(p, 119, 152);
                putInt(reply, 0x050, settingCommand);
                putInt(reply, 0x054, configured ? 5 : 0);
                break;
            case 122:
                reply = reply(p, 122, 0x04c + 740);
                for (int i = 0; i < networks.size() && i < 20; i++) {
                    TextRecord r = networks.get(i);
                    byte[] ssid = KabNetManager.StringToBytes(r.ssid, 32);
                    int at = 0x050 + 36 * i;
                    reply[at] = (byte) r.ID;
                    reply[at + 1] = (byte) r.IndexID;
                    reply[at + 2] = (byte) r.Option;
                    reply[at + 3] = (byte) Math.min(ssid.length, 32);
                    put(reply, at + 4, ssid, 32);
                }
                break;
            default:
                reply = status(p);
                break;
        }
        socket.send(new DatagramPacket(reply, reply.length, from));
    }

    // Add, delete or edit the item with the body's ID
    private void edit(int cmd, PacketBody body) {
        synchronized (items) {
            int i = 0;
            while (i < items.size() && items.get(i).taskId != body.taskId) {
                i++;
            }
            if (cmd == 110) {
                if (i < items.size()) {
                    items.remove(i);
                }
            } else if (i < items.size()) {
                items.set(i, body);
            } else if (items.size() < 36) {
                items.add(body);
            }
        }
    }

    // Header of a reply: the request's time mark, this plug's id, transport code 23
    private byte[] reply(Packet request, int cmd, int size) {
        Packet r = new Packet();
        r.timeMark = request.timeMark;
        r.msgCode = 23;
        r.deviceId = id;
        r.serial = serial;
        r.devicePass = pass;
        r.key = key;
        r.cmd = cmd;
        return Arrays.copyOf(r.toBytes(), size);
    }

    private byte[] status(Packet request) {
        byte[] b = reply(request, 105, 152);
        putInt(b, 0x050, state);
        putInt(b, 0x054, dimmer);
        putInt(b, 0x058, version);
        putInt(b, 0x060, (int) (System.currentTimeMillis() / 1000));
        putInt(b, 0x064, timeZone);
        b[0x068] = (byte) dst;
        put(b, 0x06c, KabNetManager.StringToBytes(name, 32), 32);
        return b;
    }

    // ItemTable layout: item i at 0x54 + 16 * i
    private byte[] table(Packet request) {
        byte[] b = reply(request, 108, 0x04c + 584);
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                put(b, 0x054 + 16 * i, items.get(i).toBytes(), 16);
            }
        }
        return b;
    }

    private static void putInt(byte[] b, int at, int value) {
        put(b, at, KabNetManager.IntToBytes(value), 4);
    }

    private static void put(byte[] b, int at, byte[] value, int max) {
        System.arraycopy(value, 0, b, at, Math.min(value.length, max));
    }
}
