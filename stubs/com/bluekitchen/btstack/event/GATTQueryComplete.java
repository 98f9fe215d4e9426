// Stand-in for the BTstack Java binding's GATTQueryComplete (com.bluekitchen.btstack.event): the event that ends a
// GATT query (discovery, read, write); status 0 = success.
package com.bluekitchen.btstack.event;

import com.bluekitchen.btstack.Packet;

public class GATTQueryComplete extends Packet {

	private final int handle;
	private final int status;

	public GATTQueryComplete(int handle, int status) {
		this.handle = handle;
		this.status = status;
	}

	public int getHandle() {
		return handle;
	}

	public int getStatus() {
		return status;
	}
}
