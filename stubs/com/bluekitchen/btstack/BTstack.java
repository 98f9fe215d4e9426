// Stand-in for the BTstack Java binding's BTstack (com.bluekitchen.btstack.BTstack), the client of the BTstack
// Bluetooth daemon. It plays the daemon, the radio and the devices around it in-process, with no socket and no
// thread: the peers and their contents come from a plain text file (stubs/peers.txt, or the file the system property
// btstack.peers names), and every event is posted to the main looper, so a Robolectric test drives it by advancing
// the main looper's clock.
package com.bluekitchen.btstack;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.bluekitchen.btstack.event.BTstackEventState;
import com.bluekitchen.btstack.event.BTstackEventVersion;
import com.bluekitchen.btstack.event.GAPLEAdvertisingReport;
import com.bluekitchen.btstack.event.GATTCharacteristicQueryResult;
import com.bluekitchen.btstack.event.GATTCharacteristicValueQueryResult;
import com.bluekitchen.btstack.event.GATTNotification;
import com.bluekitchen.btstack.event.GATTQueryComplete;
import com.bluekitchen.btstack.event.GATTServiceQueryResult;
import com.bluekitchen.btstack.event.HCIEventDisconnectionComplete;
import com.bluekitchen.btstack.event.HCIEventLEConnectionComplete;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BTstack {

	private static final String TAG = "BTstack";

	public static final String PEERS_PROPERTY = "btstack.peers";
	private static final String DEFAULT_PEERS_FILE = "stubs/peers.txt";

	// the stand-in's own version
	private static final int VERSION_MAJOR = 0;
	private static final int VERSION_MINOR = 1;
	private static final int VERSION_REVISION = 0;

	private static final int STATE_OFF = 0;
	private static final int STATE_WORKING = 2;
	private static final int ADDRESS_TYPE_PUBLIC = 0;
	/** Status of the connection complete event that answers a cancelled connect. */
	private static final int STATUS_CONNECT_CANCELLED = 2;

	private static final long ANSWER_DELAY = 10;
	private static final long CONNECT_DELAY = 20;
	private static final long ADVERTISING_INTERVAL = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<PacketHandler> packetHandlers = new ArrayList<PacketHandler>();
	private List<Peer> peers;
	private final Map<Integer, Peer> connections = new HashMap<Integer, Peer>();
	private int nextConnectionHandle = 0x40;
	private boolean poweredOn;
	private long scanStart;

	// the outstanding LE connect
	private BD_ADDR connectAddr;
	private int connectAddrType;

	private final Runnable advertisingRound = new Runnable() {
		@Override
		public void run() {
			long scanTime = SystemClock.uptimeMillis() - scanStart;
			for (Peer peer : peers) {
				if (peer.advertises(scanTime)) {
					deliver(new GAPLEAdvertisingReport(ADDRESS_TYPE_PUBLIC, peer.address, peer.rssi,
							peer.advertisingData()));
				}
			}
			handler.postDelayed(this, ADVERTISING_INTERVAL);
		}
	};

	public void registerPacketHandler(PacketHandler packetHandler) {
		packetHandlers.add(packetHandler);
	}

	/**
	 * Connects to the "daemon": true when the peers file loads.
	 */
	public boolean connect() {
		if (peers == null) {
			String path = System.getProperty(PEERS_PROPERTY, DEFAULT_PEERS_FILE);
			try {
				peers = Peer.load(new File(path));
			} catch (Exception e) {
				Log.e(TAG, "peers file " + path + " not loaded: " + e);
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops the connections and every event not yet delivered.
	 */
	public void disconnect() {
		handler.removeCallbacksAndMessages(null);
		connections.clear();
		connectAddr = null;
	}

	/**
	 * 1 on: state working. 0 off: scanning stops, every connection ends, state off; an outstanding connect stays
	 * outstanding.
	 */
	public void BTstackSetPowerMode(int mode) {
		poweredOn = mode != 0;
		if (!poweredOn) {
			GAPLEScanStop();
			for (Integer connectionHandle : connections.keySet()) {
				post(new HCIEventDisconnectionComplete(connectionHandle));
			}
			connections.clear();
		}
		post(new BTstackEventState(mode == 0 ? STATE_OFF : STATE_WORKING));
	}

	public void BTstackGetVersion() {
		post(new BTstackEventVersion(VERSION_MAJOR, VERSION_MINOR, VERSION_REVISION));
	}

	public void GAPLEScanStart() {
		if (poweredOn) {
			scanStart = SystemClock.uptimeMillis();
			handler.removeCallbacks(advertisingRound);
			handler.post(advertisingRound);
		}
	}

	public void GAPLEScanStop() {
		handler.removeCallbacks(advertisingRound);
	}

	/**
	 * Completes when the radio is on and the peer with that address advertises; otherwise the connect stays
	 * outstanding until GAPLEConnectCancel.
	 */
	public void GAPLEConnect(final int addrType, final BD_ADDR addr) {
		connectAddr = addr;
		connectAddrType = addrType;
		for (final Peer peer : peers) {
			if (poweredOn && Arrays.equals(peer.address.getBytes(), addr.getBytes())
					&& peer.advertises(SystemClock.uptimeMillis() - scanStart)) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (connectAddr == addr) {
							connectAddr = null;
							int connectionHandle = nextConnectionHandle++;
							connections.put(connectionHandle, peer);
							deliver(new HCIEventLEConnectionComplete(0, connectionHandle, addrType, addr));
						}
					}
				}, CONNECT_DELAY);
			}
		}
	}

	public void GAPLEConnectCancel() {
		if (connectAddr != null) {
			post(new HCIEventLEConnectionComplete(STATUS_CONNECT_CANCELLED, 0, connectAddrType, connectAddr));
			connectAddr = null;
		}
	}

	public void GAPDisconnect(int connectionHandle) {
		if (connections.remove(connectionHandle) != null) {
			post(new HCIEventDisconnectionComplete(connectionHandle));
		}
	}

	public void GATTDiscoverPrimaryServicesByUUID128(int connectionHandle, BT_UUID uuid) {
		Peer peer = connections.get(connectionHandle);
		if (peer != null) {
			if (peer.service.getUUID().equals(uuid)) {
				post(new GATTServiceQueryResult(connectionHandle, peer.service));
			}
			post(new GATTQueryComplete(connectionHandle, 0));
		}
	}

	public void GATTDiscoverCharacteristicsForService(int connectionHandle, GATTService service) {
		Peer peer = connections.get(connectionHandle);
		if (peer != null) {
			if (peer.service.getUUID().equals(service.getUUID())) {
				for (GATTCharacteristic characteristic : peer.characteristics) {
					post(new GATTCharacteristicQueryResult(connectionHandle, characteristic));
				}
			}
			post(new GATTQueryComplete(connectionHandle, 0));
		}
	}

	/**
	 * Accepted; the configuration write sends no event (LABTStackBLEDevice expects none). The peer learns of it.
	 */
	public boolean GATTWriteClientCharacteristicConfiguration(int connectionHandle,
			GATTCharacteristic characteristic, int configuration) {
		Peer peer = connections.get(connectionHandle);
		if (peer != null) {
			peer.configure(this, connectionHandle, characteristic, configuration);
		}
		return true;
	}

	/**
	 * A value the peer of that connection notifies, sent while the connection lasts.
	 */
	void notify(int connectionHandle, GATTCharacteristic characteristic, byte[] value) {
		if (connections.containsKey(connectionHandle)) {
			post(new GATTNotification(connectionHandle, characteristic.getValueHandle(), value));
		}
	}

	public boolean GATTReadValueOfCharacteristic(int connectionHandle, GATTCharacteristic characteristic) {
		Peer peer = connections.get(connectionHandle);
		if (peer == null) {
			return false;
		}
		post(new GATTCharacteristicValueQueryResult(connectionHandle, characteristic.getValueHandle(),
				peer.read(characteristic)));
		post(new GATTQueryComplete(connectionHandle, 0));
		return true;
	}

	public boolean GATTWriteValueOfCharacteristic(int connectionHandle, GATTCharacteristic characteristic,
			int length, byte[] data) {
		Peer peer = connections.get(connectionHandle);
		if (peer == null) {
			return false;
		}
		peer.write(characteristic, Arrays.copyOf(data, length));
		post(new GATTQueryComplete(connectionHandle, 0));
		return true;
	}

	/**
	 * Like the daemon, sends no event for a write without response.
	 */
	public boolean GATTWriteValueOfCharacteristicWithoutResponse(int connectionHandle,
			GATTCharacteristic characteristic, int length, byte[] data) {
		Peer peer = connections.get(connectionHandle);
		if (peer == null) {
			return false;
		}
		peer.write(characteristic, Arrays.copyOf(data, length));
		return true;
	}

	private void post(final Packet packet) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				deliver(packet);
			}
		}, ANSWER_DELAY);
	}

	private void deliver(Packet packet) {
		for (PacketHandler packetHandler : new ArrayList<PacketHandler>(packetHandlers)) {
			packetHandler.handlePacket(packet);
		}
	}
}
