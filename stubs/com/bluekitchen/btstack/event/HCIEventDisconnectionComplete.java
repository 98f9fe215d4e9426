// Stand-in for the BTstack Java binding's HCIEventDisconnectionComplete (com.bluekitchen.btstack.event): the HCI
// event that ends a connection, after GAPDisconnect or a power off.
package com.bluekitchen.btstack.event;

import com.bluekitchen.btstack.Packet;

public class HCIEventDisconnectionComplete extends Packet {

	private final int connectionHandle;

	public HCIEventDisconnectionComplete(int connectionHandle) {
		this.connectionHandle = connectionHandle;
	}

	public int getConnectionHandle() {
		return connectionHandle;
	}
}
