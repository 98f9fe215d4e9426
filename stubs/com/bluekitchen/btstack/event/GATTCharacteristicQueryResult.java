// Stand-in for the BTstack Java binding's GATTCharacteristicQueryResult (com.bluekitchen.btstack.event): the event
// carrying one characteristic found by a characteristic discovery.
package com.bluekitchen.btstack.event;

import com.bluekitchen.btstack.GATTCharacteristic;
import com.bluekitchen.btstack.Packet;

public class GATTCharacteristicQueryResult extends Packet {

	private final int handle;
	private final GATTCharacteristic characteristic;

	public GATTCharacteristicQueryResult(int handle, GATTCharacteristic characteristic) {
		this.handle = handle;
		this.characteristic = characteristic;
	}

	public int getHandle() {
		return handle;
	}

	public GATTCharacteristic getCharacteristic() {
		return characteristic;
	}
}
