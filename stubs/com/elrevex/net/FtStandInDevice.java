// Stand-in for a device of the com.elrevex.net family, which is a host of its own on the LAN. It
// answers a search request (DvsSearchRequest) on the UDP port given to it with its own
// DvsSearchRespond, so that FtNetManager's search runs here on loopback. The port is bound with
// SO_REUSEADDR, so several stand-ins share it and each gets a broadcast (e.g. 127.255.255.255).
package com.elrevex.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class FtStandInDevice {
	private final DatagramSocket socket = new DatagramSocket(null);

	public FtStandInDevice(int port, String mac, String name, String ip) throws IOException {
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(port));
		final FtSmartDefine.DvsSearchRespond respond = new FtSmartDefine.DvsSearchRespond();
		respond.mac_addr = mac;
		respond.setting.boxInfor.name = name;
		respond.local_ip = ip;
		respond.port = FtSmartDefine.SMARTCTRL_DEFAULT_PORT;
		Thread answer = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				try {
					while (true) {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet);
						FtSmartDefine.DvsSearchRequest request = new FtSmartDefine.DvsSearchRequest();
						request.ParseBytes(packet.getData());
						if (packet.getLength() >= 128 && (request.req_type == FtSmartDefine.DVS_SEARCH_REQ_ALL || request.sn.equals(respond.setting.boxInfor.name))) {
							byte[] data = respond.toBytes();
							socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
						}
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
		answer.setDaemon(true);
		answer.start();
	}

	public void close() {
		socket.close();
	}
}
