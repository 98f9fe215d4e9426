// Stand-in for the BTstack Java binding's GAPLEAdvertisingReport (com.bluekitchen.btstack.event): the advertising
// report sent for each advertising peer while scanning (rssi in dBm, data = the AD structures).
package com.bluekitchen.btstack.event;

import com.bluekitchen.btstack.BD_ADDR;
import com.bluekitchen.btstack.Packet;

public class GAPLEAdvertisingReport extends Packet {

	private final int addressType;
	private final BD_ADDR address;
	private final int rssi;
	private final byte[] data;

	public GAPLEAdvertisingReport(int addressType, BD_ADDR address, int rssi, byte[] data) {
		this.addressType = addressType;
		this.address = address;
		this.rssi = rssi;
		this.data = data;
	}

	public int getAddressType() {
		return addressType;
	}

	public BD_ADDR getAddress() {
		return address;
	}

	public int getRssi() {
		return rssi;
	}

	public byte[] getData() {
		return data;
	}
}
