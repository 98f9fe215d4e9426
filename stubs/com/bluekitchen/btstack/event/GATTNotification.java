// Stand-in for the BTstack Java binding's GATTNotification (com.bluekitchen.btstack.event): the event carrying a
// value a peer notified (the transfer PC's requests; sensors answer on reads only).
package com.bluekitchen.btstack.event;

import com.bluekitchen.btstack.Packet;

public class GATTNotification extends Packet {

	private final int handle;
	private final int valueHandle;
	private final byte[] value;

	public GATTNotification(int handle, int valueHandle, byte[] value) {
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
