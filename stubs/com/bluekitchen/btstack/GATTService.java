// Stand-in for the BTstack Java binding's GATTService (com.bluekitchen.btstack.GATTService): a primary service of a
// peer of the stand-in BTstack.
package com.bluekitchen.btstack;

public class GATTService {

	private final BT_UUID uuid;

	public GATTService(BT_UUID uuid) {
		this.uuid = uuid;
	}

	public BT_UUID getUUID() {
		return uuid;
	}
}
