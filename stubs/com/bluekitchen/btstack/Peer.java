// Part of the BTstack stand-in (no class of the BTstack binding): a simulated device within reach of the stand-in's
// radio, one subclass per kind of device in the peers file. It reads the peers file, advertises, and holds one GATT
// service whose characteristics the stand-in BTstack reads and writes, and through which a peer may notify.
package com.bluekitchen.btstack;

import ch.hamilton.arcair.AdvertiserPacket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

abstract class Peer {

	final BD_ADDR address;
	final GATTService service;
	final List<GATTCharacteristic> characteristics = new ArrayList<GATTCharacteristic>();
	int rssi = -60;
	/** Seconds after the scan start at which the peer stops advertising; 0 = never. */
	private int advertiseSeconds;

	Peer(BD_ADDR address, GATTService service) {
		this.address = address;
		this.service = service;
	}

	/**
	 * Reads the peers file: a line naming a kind starts a peer, the lines after it belong to that peer.
	 * "#" starts a comment.
	 */
	static List<Peer> load(File file) throws IOException {
		List<Peer> peers = new ArrayList<Peer>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.indexOf('#') >= 0) {
					line = line.substring(0, line.indexOf('#'));
				}
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				String[] words = line.split("\\s+");
				if (words[0].equals("sensor")) {
					peers.add(new SensorPeer(words));
				} else if (words[0].equals("pc")) {
					peers.add(new PCPeer(words));
				} else {
					peers.get(peers.size() - 1).addLine(line);
				}
			}
		} finally {
			reader.close();
		}
		return peers;
	}

	/**
	 * Takes the option of the peer line at words[i] that every kind has (rssi, advertise) and returns the index of
	 * its last word.
	 */
	int option(String[] words, int i) {
		if (words[i].equals("rssi")) {
			rssi = Integer.parseInt(words[++i]);
		} else if (words[i].equals("advertise")) {
			advertiseSeconds = Integer.parseInt(words[++i]);
		} else {
			throw new IllegalArgumentException("unknown option " + words[i]);
		}
		return i;
	}

	boolean advertises(long millisSinceScanStart) {
		return advertiseSeconds == 0 || millisSinceScanStart < advertiseSeconds * 1000L;
	}

	/** A content line of the peers file that follows the peer's line. */
	abstract void addLine(String line);

	/** [17][0x07][the peer's service UUID, least significant byte first] */
	byte[] advertisingData() {
		byte[] data = new byte[18];
		data[0] = 17;
		data[1] = (byte) AdvertiserPacket.AD_TYPE_SERVICE_UUID128;
		byte[] uuid = service.getUUID().getBytes();
		for (int i = 0; i < 16; i++) {
			data[2 + i] = uuid[15 - i];
		}
		return data;
	}

	abstract byte[] read(GATTCharacteristic characteristic);

	abstract void write(GATTCharacteristic characteristic, byte[] value);

	/** The client characteristic configuration written for a characteristic (1: notify, 0: off); sensors ignore it. */
	void configure(BTstack btstack, int connectionHandle, GATTCharacteristic characteristic, int configuration) {
	}
}
