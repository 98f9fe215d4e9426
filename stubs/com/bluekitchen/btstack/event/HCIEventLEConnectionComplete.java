// Stand-in for the BTstack Java binding's HCIEventLEConnectionComplete (com.bluekitchen.btstack.event): the HCI event
// that ends an LE connect: status 0 with a new connection handle, or status 2 after GAPLEConnectCancel.
package com.bluekitchen.btstack.event;

import com.bluekitchen.btstack.BD_ADDR;
import com.bluekitchen.btstack.Packet;

public class HCIEventLEConnectionComplete extends Packet {

	private final int status;
	private final int connectionHandle;
	private final int peerAddressType;
	private final BD_ADDR peerAddress;

	public HCIEventLEConnectionComplete(int status, int connectionHandle, int peerAddressType, BD_ADDR peerAddress) {
		this.status = status;
		this.connectionHandle = connectionHandle;
		this.peerAddressType = peerAddressType;
		this.peerAddress = peerAddress;
	}

	public int getStatus() {
		return status;
	}

	public int getConnectionHandle() {
		return connectionHandle;
	}

	public int getPeerAddressType() {
		return peerAddressType;
	}

	public BD_ADDR getPeerAddress() {
		return peerAddress;
	}
}
