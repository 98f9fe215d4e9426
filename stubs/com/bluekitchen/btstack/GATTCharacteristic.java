// Stand-in for the BTstack Java binding's GATTCharacteristic (com.bluekitchen.btstack.GATTCharacteristic): a
// characteristic of a peer of the stand-in BTstack, with its value handle and GATT property bits (0x02 read,
// 0x04 write without response, 0x08 write, 0x10 notify).
package com.bluekitchen.btstack;

public class GATTCharacteristic {

	private final BT_UUID uuid;
	private final int valueHandle;
	private final int properties;

	public GATTCharacteristic(BT_UUID uuid, int valueHandle, int properties) {
		this.uuid = uuid;
		this.valueHandle = valueHandle;
		this.properties = properties;
	}

	public BT_UUID getUUID() {
		return uuid;
	}

	public int getValueHandle() {
		return valueHandle;
	}

	public int getProperties() {
		return properties;
	}
}
