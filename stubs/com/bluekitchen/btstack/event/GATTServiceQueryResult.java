// Stand-in for the BTstack Java binding's GATTServiceQueryResult (com.bluekitchen.btstack.event): the event carrying
// one service found by a service discovery.
package com.bluekitchen.btstack.event;

import com.bluekitchen.btstack.GATTService;
import com.bluekitchen.btstack.Packet;

public class GATTServiceQueryResult extends Packet {

	private final int handle;
	private final GATTService service;

	public GATTServiceQueryResult(int handle, GATTService service) {
		this.handle = handle;
		this.service = service;
	}

	public int getHandle() {
		return handle;
	}

	public GATTService getService() {
		return service;
	}
}
