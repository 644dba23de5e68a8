/*
 * Runs the LAN search on a daemon thread started by the constructor. That thread loops forever: it
 * sends one request, then reads replies until a second passes with none. It merges each long
 * enough reply into the shared list under that list's lock. GetSmartDevices can be called from any
 * thread and returns a snapshot.
 */
package com.elrevex.net;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds this family's devices on the LAN: a background thread broadcasts a DvsSearchRequest to
 * SMARTCTRL_BROADCAST_PORT every second and keeps one DvsSearchRespond per mac_addr.
 */
public class FtNetManager {
	/**
	 * The list's own monitor guards it: the search thread writes it and callers read it.
	 */
	private final List<FtSmartDefine.DvsSearchRespond> devices = new ArrayList<FtSmartDefine.DvsSearchRespond>();

	public FtNetManager() {
		Thread search = new Thread(new Runnable() {
			@Override
			public void run() {
				search();
			}
		});
		// A daemon thread, so the endless search does not keep the process alive.
		search.setDaemon(true);
		search.start();
	}

	public List<FtSmartDefine.DvsSearchRespond> GetSmartDevices() {
		synchronized (devices) {
			// Only the list is copied; its elements are the same objects that addDevice later
			// updates in place.
			return new ArrayList<FtSmartDefine.DvsSearchRespond>(devices);
		}
	}

	private void search() {
		FtSmartDefine.DvsSearchRequest request = new FtSmartDefine.DvsSearchRequest();
		request.req_type = FtSmartDefine.DVS_SEARCH_REQ_ALL;
		byte[] data = request.toBytes();
		byte[] buffer = new byte[1024];
		try {
			InetAddress address = InetAddress.getByName(System.getProperty("wion.ft.broadcast", "255.255.255.255"));
			DatagramSocket socket = new DatagramSocket();
			socket.setBroadcast(true);
			// The one-second timeout is what ends each round of reading and starts the next send.
			socket.setSoTimeout(1000);
			while (true) {
				try {
					socket.send(new DatagramPacket(data, data.length, address, FtSmartDefine.SMARTCTRL_BROADCAST_PORT));
				} catch (IOException e) {
					Log.w("FtNetManager", "search not sent: " + e);
				}
				// Replies are read until one second passes without any.
				while (true) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					try {
						socket.receive(packet);
					} catch (SocketTimeoutException e) {
						break;
					}
					// Shorter replies are ignored; ParseBytes gets the whole 1024-byte buffer, not
					// just the received length.
					if (packet.getLength() >= 408) {
						FtSmartDefine.DvsSearchRespond dvs = new FtSmartDefine.DvsSearchRespond();
						dvs.ParseBytes(packet.getData());
						addDevice(dvs);
					}
				}
			}
		} catch (IOException e) {
			// Any other IOException, from setup or from receive, ends the search for good, since
			// nothing restarts the thread.
			Log.e("FtNetManager", "search stopped: " + e);
		}
	}

	private void addDevice(FtSmartDefine.DvsSearchRespond dvs) {
		synchronized (devices) {
			for (FtSmartDefine.DvsSearchRespond known : devices) {
				// Devices are matched by mac_addr, and a known one is updated in place, so the
				// list keeps its first-seen order.
				if (known.mac_addr.equals(dvs.mac_addr)) {
					known.CopyStu(dvs);
					return;
				}
			}
			devices.add(dvs);
		}
	}
}
