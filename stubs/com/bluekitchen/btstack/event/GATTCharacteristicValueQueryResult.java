// Stand-in for the BTstack Java binding's GATTCharacteristicValueQueryResult (com.bluekitchen.btstack.event): the
// event carrying the value a characteristic read returned.
package com.bluekitchen.btstack.event;

import com.bluekitchen.btstack.Packet;

public class GATTCharacteristicValueQueryResult extends Packet {

	private final int handle;
	private final int valueHandle;
	private final byte[] value;

	public GATTCharacteristicValueQueryResult(int handle, int valueHandle, byte[] value) {
		this.handle = handle;
		this.valueHandle = valueHandle;
		this.value = value;
	}

	public int getHandle() {
		return handle;
	}

	public int getValueHandle() {
		return valueHandle;
	}

	public byte[] getValue() {
		return value;
	}
}
