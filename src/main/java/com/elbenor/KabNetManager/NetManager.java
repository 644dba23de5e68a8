/*
 * Runs a UDP control client for networked devices: it finds devices by listening on the LAN, keeps
 * a shared list of them, and sends commands to each device's last known, inside and server
 * addresses. Outgoing datagrams go into outboundQueue, which SendTask drains over the socket bound
 * to port 9090; ReceiveTask parses replies on that same socket into inboundQueue, and DispatchTask
 * matches them to devices and pending commands and reports results to the UI Handler as Bundles
 * keyed by "MsgType". Two one-second timers run alongside: one sends keep-alives to every device,
 * the other resends or expires tracked commands. The devices, queues and pendingCommands lists are
 * shared by all these threads, so each is locked or iterated over a snapshot.
 */
package com.elbenor.KabNetManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import com.elbenor.KabNetManager.KabNetDefine.Envelope;
import com.elbenor.KabNetManager.KabNetDefine.NumberTable;
import com.elbenor.KabNetManager.KabNetDefine.Packet;
import com.elbenor.KabNetManager.KabNetDefine.PacketBody;
import com.elbenor.KabNetManager.KabNetDefine.ParamBundle;
import com.elbenor.KabNetManager.KabNetDefine.PluginInfo;
import com.elbenor.KabNetManager.KabNetDefine.Settings;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class NetManager
{
	static String myInfoTag = "Myinfo";
	static String netTag = "NetMyinfo";
	static String lanTag = "LANNetMyinfo";
	public Context context;
	/**
	 * One socket, bound to port 9090 in initInternet, is shared by SendTask and ReceiveTask so
	 * that replies come back to the port the requests left from.
	 */
	DatagramSocket socket = null;
	public Handler handler;

	/**
	 * Filled by queueCommand, by the keep-alive timer and by DispatchTask's replies; SendTask
	 * always removes and sends the head first.
	 */
	public List<Envelope> outboundQueue = Collections.synchronizedList(new ArrayList<Envelope>()); // Packets waiting to be sent
	/**
	 * ReceiveTask appends and DispatchTask is the only consumer, taking entries from index 0 in
	 * arrival order.
	 */
	public List<Envelope> inboundQueue = Collections.synchronizedList(new ArrayList<Envelope>()); // Received packets waiting for dispatch
	/**
	 * Written by the LAN search thread, the dispatcher and addOrUpdateDevice; readers mostly
	 * iterate over an ArrayList copy so a concurrent add cannot break their loop.
	 */
	public List<Settings> devices = Collections.synchronizedList(new ArrayList<Settings>()); // Known devices

	LanSearchTask lanSearchTask = null;
	SendTask sendTask = null;
	ReceiveTask receiveTask = null;
	DispatchTask dispatchTask = null;
	Thread dispatchThread = null;
	Timer commandTimer = null;
	Timer repeatTimer = null;
	/**
	 * Holds only the command codes that sendCommand tracks; every access locks on the list itself,
	 * because it is a plain ArrayList used from the caller, the timer and the dispatcher threads.
	 */
	public List<ParamBundle> pendingCommands = new ArrayList<ParamBundle>(); // List of commands

	/**
	 * Order matters: initInternet creates the main socket, the worker threads and commandTimer
	 * before the LAN search and repeatTimer start, and close() expects every one of them to be
	 * non-null.
	 */
	public NetManager(Context context_, Handler handler_)
	{
		context = context_;
		handler = handler_;

		addDefaultDevice();

		initInternet();
		startLanSearch();
		startRepeatTimer();
	}

	// Stops the threads, timers and sockets that the constructor started
	public void close()
	{
		// Clearing the flags only ends each loop at its next check; closing the sockets makes any
		// blocked receive throw, so the receiving threads can reach that check.
		lanSearchTask.running = sendTask.running = receiveTask.running = dispatchTask.running = false;
		repeatTimer.cancel();
		commandTimer.cancel();
		lanSearchTask.socket.close();
		socket.close();
	}

	// ----------------------LAN Search
	// ------------------------------------------------------
	public void startLanSearch()
	{
		lanSearchTask = new LanSearchTask(handler);
		new Thread(lanSearchTask).start();
	}

	/**
	 * Listens for device broadcasts on port 10228, adds unknown devices to the list, updates the
	 * address and state of known ones, and posts a MsgType 105 message for every packet that
	 * parses.
	 */
	class LanSearchTask implements Runnable
	{
		private volatile boolean running = true;
		private Handler handler = null;
		DatagramSocket socket = null;
		private ReentrantLock lock = new ReentrantLock();
		PluginInfo response = null;

		public LanSearchTask(Handler pHandler)
		{
			handler = pHandler;

			try
			{
				// The socket is created unbound so address reuse can be enabled before bind; Java
				// only defines that option when it is set before binding.
				socket = new DatagramSocket(null);
				socket.setReuseAddress(true);
				socket.setBroadcast(true);
				InetSocketAddress bindpoint_ = new InetSocketAddress(10228);
				socket.bind(bindpoint_);
				Log.d(lanTag, "LANSerarchDev OK");
			}
			catch (IOException e)
			{
				Log.d(lanTag, "LANSerarchDev Err");
				e.printStackTrace();
			}
		}

		private boolean isRunning()
		{
			this.lock.lock();
			boolean runningcopy = this.running;
			lock.unlock();
			return runningcopy;
		}

		@Override
		public void run()
		{
			while (isRunning())
			{
				try
				{
					byte[] recBuf = new byte[1024];
					DatagramPacket packet = new DatagramPacket(recBuf, recBuf.length);
					// No timeout is set on this socket, so this call blocks until a datagram
					// arrives or close() closes the socket.
					socket.receive(packet);

					response = new PluginInfo();
					// Datagrams that PluginInfo cannot parse are dropped without a message or a
					// device change.
					if (response.Parse(recBuf))
					{
						String remoteIP = packet.getAddress().getHostAddress().trim();
						int remotePort = packet.getPort();
						Log.d(lanTag, String.format("\r\n laRecive2 from IP =%s:%d ID=%d(%06X) %d",
								remoteIP, remotePort, response.deviceId, response.deviceId, response.state));

						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("MsgType", 105);
						bundle.putInt("EcoID", response.deviceId);
						bundle.putInt("Status", response.state);
						bundle.putInt("DmmableValue", response.dimmableValue);
						msg.setData(bundle);
						handler.sendMessage(msg);

						boolean newdevice = true;
						// Every entry with a matching id is updated, so duplicate entries for one
						// device all get the same address and state.
						for (Settings seting : new ArrayList<Settings>(devices))
						{
							if (seting.deviceId == response.deviceId)
							{
								newdevice = false;
								if (seting.outState != response.state)
								{
									Log.d(lanTag, String.format(
											"+++++ State Change from IP =%s:%d ID=%d(%X) State=%d",
											remoteIP, remotePort, response.deviceId, response.deviceId,
											response.state));
								}

								// A known device keeps its name, keys and version; only where to
								// reach it and its output state are refreshed from the broadcast.
								seting.port = 1;
								seting.host = remoteIP;
								seting.devicePort = response.port;
								seting.outState = response.state;
								// The mode flag is 1 only when the broadcast came from that exact
								// address string, and 0 for every other sender.
								if ("192.168.5.1".equals(remoteIP))
								{
									seting.mode = 1;
								}
								else
								{
									seting.mode = 0;
								}
							}
						}
						if (newdevice)
						{
							Settings seting = new Settings();
							seting.deviceId = response.deviceId;
							seting.firmwareVersion = response.SubVerson;
							// The version number packs three digits: for example 123 gives
							// 123/100=1, (123%100)/10=2, 123%10=3, so "V1.2.3".
							seting.versionText = String.format("V%d.%d.%d", seting.firmwareVersion / 100,
									(seting.firmwareVersion % 100) / 10, seting.firmwareVersion % 10);
							seting.deviceIdText = response.deviceIdText;
							seting.serverHost = response.serverHost; // server IP
							seting.serverPort = response.serverPort; // server port
							seting.insideHost = ""; // inside IP
							seting.insidePort = 0; // inside port
							seting.serial = response.SecurityNumber;
							seting.devicePass = response.devicePass;
							seting.deviceName = response.deviceName;
							seting.host = remoteIP;
							seting.devicePort = response.port;
							seting.outState = response.state;
							seting.key = response.key;
							// Protocol 1 is what getDeviceList filters on, so devices found here
							// become visible to callers.
							seting.protocol = 1;
							if ("192.168.5.1".equals(remoteIP))
							{
								seting.mode = 1;
							}
							else
							{
								seting.mode = 0;
							}
							devices.add(seting);
						}
					}
				}
				catch (InterruptedIOException e)
				{
					// A timed-out receive only restarts the loop so the running flag is checked
					// again.
					continue;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			socket.close();
		}
	}

	// ----------------------LAN Search
	// ------------------------------------------------------

	// ----------------------Add Device
	// ------------------------------------------------------
	public void addOrUpdateDevice(Settings newseting)
	{
		// For a known id only the name is copied; the incoming object is added whole only when no
		// entry has its id.
		boolean newdevice = true;
		for (Settings seting : new ArrayList<Settings>(devices))
		{
			if (seting.deviceId == newseting.deviceId)
			{
				newdevice = false;
				seting.deviceName = newseting.deviceName;
			}
		}
		if (newdevice)
		{
			devices.add(newseting);
		}
	}

	public boolean sendCommand(int eco, int cmd, Bundle val)
	{
		Log.i(netTag, "    ");
		Log.d(netTag, "SendCmd -----------------------   ");
		// The timestamp is cut to its low 32 bits and serves only as the key that links a reply's
		// timeMark back to the pending command.
		int to = (int) System.currentTimeMillis();
		ParamBundle param = new ParamBundle();
		param.deviceId = eco;
		param.command = cmd;
		param.extras = val;
		param.timeMark = to;
		// Only these codes are tracked for resending and timeout; any other command is sent once
		// and never reported as expired.
		switch (cmd)
		{
		case 105:
		case 106:
		case 107:
		case 108:
		case 109:
		case 110:
		case 111:
		case 112:
		case 115:
		case 116:
		case 117:
			synchronized (pendingCommands)
			{
				pendingCommands.add(param);
			}
			break;

		default:
			break;
		}
		// The result of queueCommand is ignored, and this method reports true either way.
		queueCommand(eco, cmd, val, to);
		return true;
	}

	public boolean queueCommand(int eco, int cmd, Bundle param, int timemark)
	{
		// /////////////////////////////////
		// Get the setting of the device
		// ////////////////////////////////
		for (Settings seting : new ArrayList<Settings>(devices))
		{
			if (seting.deviceId == eco)
			{
				Log.d(netTag,
						String.format("SendCmd EcoID=%X(%d)  Cmd=%d %s:%d(%d)  %s:%d(%d)  %s:%d(%d) TimeMark=%d",
								eco,
								eco,
								cmd,
								seting.host,
								seting.devicePort,
								seting.retryCount,
								seting.insideHost,
								seting.insidePort,
								seting.maxRetries,
								seting.serverHost,
								seting.serverPort,
								seting.bufferSize, timemark));

				// Generate the packet
				Packet packet = new Packet();
				Envelope env = new Envelope();
				Envelope envinside = new Envelope();
				Envelope envport = new Envelope();
				packet.timeMark = timemark;
				packet.deviceId = seting.deviceId;
				packet.serial = seting.serial;
				packet.devicePass = seting.devicePass;
				packet.key = seting.key;
				packet.sub2 = 0x12345678;
				packet.cmd = cmd;

				// Each command reads its payload from fixed Bundle keys; a missing int key reads
				// as 0 and a missing object key as null.
				switch (cmd)
				{
				case 106:
					packet.outState = param.getInt("ds_OutState");
					packet.dimmableValue = param.getInt("ds_DimmableValue");
					break;

				case 109:
				case 110:
				case 111:
					packet.task = (PacketBody) param.getSerializable("OneTask");
					break;

				case 115:
					packet.deviceName = param.getString("NewName");
					break;

				case 117:
					packet.dstSetting = param.getInt("DstSetting");
					break;

				case 118:
					packet.setupTimeZone = param.getInt("TimeZoneOff");
					packet.setupName = param.getString("DeviceName");
					packet.setupSsid = param.getString("WiFiSSID");
					packet.setupPass = param.getString("WiFiPass");
					packet.setupDst = param.getInt("DstSetting");
					break;

				case 120:
					packet.sunTable = (NumberTable) param.getSerializable("sunriseDate");
					break;

				case 121:
					packet.sunTable = (NumberTable) param.getSerializable("sunsetDate");
					break;

				default:
					break;
				}

				// These counters count sends since the device last answered; DispatchTask zeroes
				// them when replies come in, and they gate the fallbacks below.
				seting.maxRetries++;
				seting.retryCount++;

				// ////////////////////////////////
				// Send to the prior IP of the device
				// ///////////////////////////////
				env.host = seting.host;
				env.port = seting.devicePort;
				packet.msgCode = 23;
				env.data = packet.toBytes();
				outboundQueue.add(env);
				outboundQueue.add(env);

				// /////////////////////////////////////
				// Send to the inside IP of the device
				// ////////////////////////////////////
				if (seting.retryCount > 0)
				{
					envinside.host = seting.insideHost;
					envinside.port = seting.insidePort;
					packet.msgCode = 22;
					envinside.data = packet.toBytes();
					outboundQueue.add(envinside);
					outboundQueue.add(envinside);
				}

				// ///////////////////////////////////
				// Send to the server address of the device
				// ///////////////////////////////////
				if ((seting.retryCount > 5) & (seting.maxRetries > 10))
				{
					envport.host = seting.serverHost;
					envport.port = seting.serverPort;
					packet.msgCode = 0x66;
					envport.data = packet.toBytes();
					outboundQueue.add(envport);
					seting.bufferSize++;
				}
			}
		}
		// The caller cannot tell from this value whether any packet was queued.
		return false;
	}

	// Builds a sample device entry; it is not added to the device list
	public void addDefaultDevice()
	{
		Settings seting = new Settings();
		seting.deviceId = 0x1ED59;
		seting.deviceIdText = "ECO-7801ED59";
		seting.serverHost = "203.0.113.20"; // server IP
		seting.serverPort = 1810; // server port
		seting.insideHost = ""; // inside IP
		seting.insidePort = 0; // inside port
		seting.serial = "demouser";
		seting.devicePass = "YOUR_PASSWORD";
		seting.deviceName = "ED59 offline";
	}

	public void startRepeatTimer()
	{
		repeatTimer = new Timer();
		// The first run is immediate and then it repeats every second, so a command's age equals
		// the seconds it has been pending.
		repeatTimer.schedule(new CommandTimeoutTask(handler), 0, 1000);
		Log.d(netTag, "AutomaticRepeatCommandInitialize");
	}

	// Resends pending commands and drops the ones that got no reply
	class CommandTimeoutTask extends TimerTask
	{
		private Handler handler = null;

		CommandTimeoutTask(Handler pHandler)
		{
			handler = pHandler;
		}

		@Override
		public void run()
		{
			synchronized (pendingCommands)
			{
				for (int i = 0; i < pendingCommands.size(); i++)
				{
					ParamBundle cmd = pendingCommands.get(i);
					// With one tick per second a command is resent at ages 2, 4, 6, 10, 16, 26 and
					// 42, so the gaps grow, and it expires at 50 if no reply has removed it.
					cmd.age++;
					switch (cmd.age)
					{
					case 2:
					case 4:
					case 6:
					case 10:
					case 16:
					case 26:
					case 42:
						// This runs while the pendingCommands lock is held; queueCommand does not
						// touch that list, so the timer cannot deadlock on it.
						queueCommand(cmd.deviceId, cmd.command, cmd.extras, cmd.timeMark);
						break;

					// The UI is told the command failed with CmdReturnStatus 3; i-- keeps the loop
					// from skipping the entry that slides into this index.
					case 50:
						Log.d(netTag, String.format(" remove  ----- %02d:  %02d,ID=%d,cmd=%d,TimeMark=%d ", i, cmd.age, cmd.deviceId, cmd.command, cmd.timeMark));
						Message msg1 = new Message();
						Bundle bundle1 = new Bundle();
						bundle1.putInt("MsgType", cmd.command);
						bundle1.putInt("EcoID", cmd.deviceId);
						bundle1.putInt("CmdReturnStatus", 3);
						msg1.setData(bundle1);
						handler.sendMessage(msg1);
						pendingCommands.remove(i--);
						break;
					}
				}
			}
		}
	}

	// Periodic keep-alive sent to every device
	class RepeatCommandTask extends TimerTask
	{
		public Packet packet = null;
		public int tickCount = 0;
		public int runCount = 0;

		@Override
		public void run()
		{
			tickCount++;
			runCount++;
			// The keep-alive goes out on ticks 1 to 9, skips tick 10, then runs on ticks 13, 25,
			// 37 and so on, once every 12 seconds.
			if ((tickCount < 10) | ((tickCount > 10) & (tickCount % 12 == 1)))
			{
				for (Settings seting : new ArrayList<Settings>(devices))
				{
					packet = new Packet();
					Envelope env = new Envelope();
					Envelope envinside = new Envelope();
					Envelope envport = new Envelope();
					// Unlike sendCommand, the time here is in seconds, and sub2 carries the tick
					// number.
					packet.timeMark = (int)(System.currentTimeMillis() / 1000);
					packet.deviceId = seting.deviceId;
					packet.serial = seting.serial;
					packet.devicePass = seting.devicePass;
					packet.key = seting.key;
					packet.sub2 = tickCount;
					packet.cmd = 105;

					seting.maxRetries++;
					seting.retryCount++;

					// ////////////////////////////////
					// Send to the prior IP of the
					// device
					// ///////////////////////////////
					env.host = seting.host;
					env.port = seting.devicePort;
					packet.msgCode = 23;
					env.data = packet.toBytes();
					// Keep-alives send a single copy to each address, while commands send two
					// copies to the primary and inside addresses.
					outboundQueue.add(env);

					// /////////////////////////////////////
					// Send to the inside IP of the
					// device
					// ////////////////////////////////////
					if (seting.retryCount > 0)
					{
						envinside.host = seting.insideHost;
						envinside.port = seting.insidePort;
						packet.msgCode = 22;
						envinside.data = packet.toBytes();
						outboundQueue.add(envinside);
					}

					// ///////////////////////////////////
					// Send to the server address of
					// the device
					// ///////////////////////////////////
					if ((seting.retryCount > 5) & (seting.maxRetries > 10))
					{
						envport.host = seting.serverHost;
						envport.port = seting.serverPort;
						packet.msgCode = 0x66;
						envport.data = packet.toBytes();
						outboundQueue.add(envport);
						seting.bufferSize++;
					}
				}
			}
		}
	}

	public List<Settings> getDeviceList()
	{
		// Returns new Settings objects, so callers can read or change them without touching the
		// shared entries.
		List<Settings> p = new ArrayList<Settings>();
		// Iterating a synchronized list needs this lock held; the loop reads the live list, not a
		// snapshot.
		synchronized (devices)
		{
			for (Settings s : devices)
			{
				Settings s1 = new Settings();
				s1.mode = s.mode;
				s1.port = s.port;
				s1.host = s.host;
				s1.devicePort = s.devicePort;
				s1.retryCount = s.retryCount;
				s1.insideHost = s.insideHost;
				s1.insidePort = s.insidePort;
				s1.maxRetries = s.maxRetries;
				s1.serverHost = s.serverHost;
				s1.serverPort = s.serverPort;
				s1.bufferSize = s.bufferSize;
				s1.outState = s.outState;
				s1.dimmableValue = s.dimmableValue;
				s1.flagO = s.flagO;
				s1.flagP = s.flagP;
				s1.lastTime = s.lastTime;
				s1.timeZone = s.timeZone;
				s1.dstSetting = s.dstSetting;
				s1.tag = s.tag;

				s1.deviceId = s.deviceId;
				s1.deviceIdText = s.deviceIdText;
				s1.serial = s.serial;
				s1.levelX = s.levelX;
				s1.firmwareVersion = s.firmwareVersion;
				s1.versionText = s.versionText;
				s1.deviceName = s.deviceName;
				s1.devicePass = s.devicePass;
				s1.key = s.key;
				s1.protocol = s.protocol;
				// Only protocol 1 entries are returned; a device added through addOrUpdateDevice
				// with another protocol stays hidden until DispatchTask or the LAN search sets it
				// to 1.
				if (s.protocol == 1)
				{
					p.add(s1);
				}
			}
		}
		return p;
	}

	// /////////////////////////////////////////////////////////////////////////
	// ----------------- internet function------------------------------------
	// ///////////////////////////////////////////////////////////////////////

	public void initInternet()
	{
		try
		{
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			InetSocketAddress bindpoint = new InetSocketAddress(9090);
			socket.bind(bindpoint);
			// The one-second timeout makes receive throw when no data arrives, so ReceiveTask can
			// check its running flag at least once a second.
			socket.setSoTimeout(1000);

			sendTask = new SendTask(socket);
			new Thread(sendTask).start();

			receiveTask = new ReceiveTask(socket);
			new Thread(receiveTask).start();

			dispatchTask = new DispatchTask(socket, handler);
			dispatchThread = new Thread(dispatchTask);
			dispatchThread.start();

			commandTimer = new Timer();
			// The keep-alive task runs on commandTimer, while repeatTimer drives the command
			// timeouts.
			commandTimer.schedule(new RepeatCommandTask(), 0, 1000);

			Log.d(netTag, "InternetInitialize OK");

		}
		catch (SocketException e)
		{
			Log.d(netTag, "InternetInitialize ERR");
			e.printStackTrace();
		}
	}

	/**
	 * Reads datagrams from the shared socket, parses each one into a Packet and queues it with the
	 * sender's address for DispatchTask.
	 */
	class ReceiveTask implements Runnable
	{
		private volatile boolean running = true;
		private DatagramSocket socket = null;
		private DatagramPacket packet = null;
		public Packet p = null;
		private ReentrantLock lock = new ReentrantLock();

		public ReceiveTask(DatagramSocket recsocket)
		{
			socket = recsocket;
		}

		private boolean isRunning()
		{
			this.lock.lock();
			boolean runningcopy = this.running;
			lock.unlock();
			return runningcopy;
		}

		@Override
		public void run()
		{
			while (isRunning())
			{
				// A new buffer is made for every receive, so each queued envelope keeps its own
				// bytes.
				byte[] a = new byte[1024];
				packet = new DatagramPacket(a, a.length);
				try
				{
					socket.receive(packet);
					String remoteIP = packet.getAddress().getHostAddress() + ":" + Integer.toString(packet.getPort());
					String localIP = socket.getLocalAddress().getHostAddress() + ":" + Integer.toString(socket.getLocalPort());
					synchronized (inboundQueue)
					{
						p = new Packet();
						p.Parse(packet.getData());
						p.Reset();
						Log.d(netTag, String.format("Recive from %21s ID=%8X(%6d) TimeMark=%X MT=%d mt=%d l=%d", remoteIP, p.deviceId,
								p.deviceId, p.timeMark, p.msgCode, p.cmd, packet.getLength()));
						Envelope env = new Envelope();
						env.host = packet.getAddress().getHostAddress();
						env.port = packet.getPort();
						// The whole 1024-byte buffer is stored, not just the datagram's length, so
						// anything past the payload is zeros.
						env.data = packet.getData();
						env.message = p;
						inboundQueue.add(env);
					}
				}
				catch (IOException e)
				{
					// Receive timeout: wait a moment and try again
					try
					{
						Thread.sleep(1);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
				}
			}
		}
	}

	class DispatchTask implements Runnable
	{
		private volatile boolean running = true;
		private Handler handler = null;
		private DatagramSocket socket = null;
		private ReentrantLock lock = new ReentrantLock();

		public DispatchTask(DatagramSocket rsocket, Handler pHandler)
		{
			socket = rsocket;
			handler = pHandler;
		}

		private boolean isRunning()
		{
			this.lock.lock();
			boolean runningcopy = this.running;
			lock.unlock();
			return runningcopy;
		}

		@Override
		public void run()
		{
			while (isRunning())
			{
				try
				{
					// Drains every queued packet before sleeping, so a burst is dispatched in one
					// pass.
					while (inboundQueue.size() > 0)
					{
						Envelope env = inboundQueue.get(0);
						inboundQueue.remove(0);
						for (Settings seting : new ArrayList<Settings>(devices))
						{
							// Packets whose device id matches no known device are dropped without
							// notice.
							if (seting.deviceId == env.message.deviceId)
							{
								int msgCode = env.message.msgCode;
								// msgCode 105 carries the device's inside address; it is stored, a
								// msgCode 22 / cmd 105 reply is queued to that address, and no UI
								// message is posted.
								if (msgCode == 105)
								{
									// The device reports its inside address; answer it there
									seting.insideHost = env.message.insideHost;
									seting.insidePort = env.message.insidePort;
									env.message.timeMark = (int) (System.currentTimeMillis() / 1000);
									env.message.deviceId = seting.deviceId;
									env.message.serial = seting.serial;
									env.message.devicePass = seting.devicePass;
									env.message.msgCode = 22;
									env.message.cmd = 105;
									Envelope reply = new Envelope();
									reply.host = seting.insideHost;
									reply.port = seting.insidePort;
									reply.data = env.message.toBytes();
									outboundQueue.add(reply);
									// This continue moves on to the next device entry, skipping
									// the reply handling below.
									continue;
								}
								// The cases fall through: 23 resets retryCount, maxRetries and
								// bufferSize; 22 resets the last two; 0x67 resets only bufferSize.
								switch (msgCode)
								{
								case 23:
									seting.retryCount = 0;
								case 22:
									seting.maxRetries = 0;
								case 0x67:
									seting.bufferSize = 0;
									break;
								default:
									// Any other msgCode skips to the next device, so its cmd is
									// never looked at.
									continue;
								}

								switch (env.message.cmd)
								{
								case 105:
								case 106:
								{
									// These are taken from the reply before the loop below, which
									// compares them with each pending command.
									int timeMark = env.message.timeMark;
									int deviceId = env.message.deviceId;
									int cmd = 105;

									seting.firmwareVersion = env.message.version;
									seting.versionText = String.format("V%d.%d.%d", seting.firmwareVersion / 100, (seting.firmwareVersion % 100) / 10, seting.firmwareVersion % 10);
									seting.outState = env.message.outState;
									seting.dimmableValue = env.message.dimmableValue;
									seting.flagO = env.message.UID;
									seting.flagP = env.message.dataD;
									seting.lastTime = env.message.Stamp;
									seting.timeZone = env.message.timeZone;
									seting.dstSetting = env.message.dstSetting;
									seting.deviceName = env.message.deviceName;
									seting.tag = env.message.deviceName;
									seting.deviceIdText = String.format("ECO-78%06X", env.message.deviceId);
									seting.protocol = 1;
									synchronized (pendingCommands)
									{
										Iterator<ParamBundle> it = pendingCommands.iterator();
										while (it.hasNext())
										{
											ParamBundle p = it.next();
											if ((p.timeMark == timeMark) & (p.deviceId == deviceId))
											{
												// Every pending command with the same timeMark and
												// device id is removed; the UI gets the last match's
												// code, or 105 when none matches, as for a
												// keep-alive reply.
												cmd = p.command;
												it.remove();
											}
										}
									}
									Message msg3 = new Message();
									Bundle bundle = new Bundle();
									bundle.putInt("MsgType", cmd);
									bundle.putInt("EcoID", env.message.deviceId);
									bundle.putInt("CmdReturnStatus", 1);
									bundle.putInt("Status", env.message.outState);
									bundle.putInt("DmmableValue", env.message.dimmableValue);
									bundle.putInt("DstSetting", seting.dstSetting);
									bundle.putSerializable("DeviceState", seting);
									msg3.setData(bundle);
									handler.sendMessage(msg3);
								}
									break;

								// Matching pending commands are removed here too, but the message
								// always says MsgType 108 whatever command matched.
								case 108:
								{
									int cmd = 108;
									synchronized (pendingCommands)
									{
										Iterator<ParamBundle> it = pendingCommands.iterator();
										while (it.hasNext())
										{
											ParamBundle p = it.next();
											if ((p.timeMark == env.message.timeMark) & (p.deviceId == env.message.deviceId))
											{
												cmd = p.command;
												it.remove();
											}
										}
									}
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putInt("MsgType", 108);
									bundle.putInt("EcoID", env.message.deviceId);
									bundle.putInt("CmdReturnStatus", 1);
									bundle.putSerializable("ScheduleTask", env.message.schedule);
									msg.setData(bundle);
									handler.sendMessage(msg);

								}

									break;

								case 119:
								{
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putInt("MsgType", 119);
									bundle.putInt("EcoID", env.message.deviceId);
									bundle.putInt("CmdReturnStatus", 1);
									bundle.putInt("SettingCommand", env.message.settingCommand);
									bundle.putInt("Reply", env.message.settingReply);
									msg.setData(bundle);
									handler.sendMessage(msg);

								}
									break;
								case 122:
								{
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putInt("MsgType", 122);
									bundle.putInt("EcoID", env.message.deviceId);
									bundle.putInt("CmdReturnStatus", 1);
									bundle.putSerializable("GetAPSSID", env.message.networks);
									msg.setData(bundle);
									handler.sendMessage(msg);
								}
									break;

								default:
									break;
								}
							}
						}
					}
					// The 10 ms pause keeps this polling loop from spinning while the queue is
					// empty.
					Thread.sleep(10);
				}
				catch (Exception e)
				{
					Log.e(netTag, e.toString());
				}
			}
		}
	}

	/**
	 * Sends queued envelopes one at a time over the shared socket, waiting 10 ms after each pass,
	 * so at most about a hundred datagrams leave per second.
	 */
	class SendTask implements Runnable
	{
		private volatile boolean running = true;
		private String ipText = "";
		private String portText = "";
		private String timeText = "";
		private DatagramSocket socket = null;
		private ReentrantLock lock = new ReentrantLock();

		public SendTask(DatagramSocket recsocket)
		{
			this.socket = recsocket;
		}

		private boolean isRunning()
		{
			this.lock.lock();
			boolean runningcopy = this.running;
			lock.unlock();
			return runningcopy;
		}

		@Override
		public void run()
		{
			while (isRunning())
			{
				try
				{
					// Holding the list lock keeps the size check, the read and the removal of the
					// head together.
					synchronized (outboundQueue)
					{
						if (outboundQueue.size() > 0)
						{
							Envelope env = outboundQueue.get(0);
							outboundQueue.remove(0);
							ipText = " " + env.host;
							portText = ":" + Integer.toString(env.port);
							timeText = " " + DateFormat.format("yyyy-MM-dd_kk:mm:ss", System.currentTimeMillis());
							// An envelope is sent if it has a host or a port; one with an empty
							// host and port 0 is dropped from the queue unsent.
							if (!env.host.isEmpty() | (env.port != 0))
							{
								byte[] data = new byte[4];
								System.arraycopy(env.data, 0, data, 0, 4);
								int b = KabNetManager.bytesToInt(data);

								DatagramPacket sendpacket = new DatagramPacket(env.data, env.data.length, InetAddress.getByName(env.host), env.port);
								socket.send(sendpacket);
								String remoteIP = sendpacket.getAddress().getHostAddress() + ":" + Integer.toString(sendpacket.getPort());
								String localIP = socket.getLocalAddress().getHostAddress() + ":" + Integer.toString(socket.getLocalPort());
							}
						}
					}
					// A send failure is caught below; the envelope has already been removed, so it
					// is not retried.
					Thread.sleep(10);
				}
				catch (Exception e)
				{
					Log.e(netTag, e.toString());
				}
			}
		}
	}
}
