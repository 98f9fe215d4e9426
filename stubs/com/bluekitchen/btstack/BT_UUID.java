// Stand-in for the BTstack Java binding's BT_UUID (com.bluekitchen.btstack.BT_UUID): a 128-bit Bluetooth UUID.
// toString gives the lower-case form; getBytes gives the 16 bytes most significant first.
package com.bluekitchen.btstack;

import java.nio.ByteBuffer;
import java.util.UUID;

public class BT_UUID {

	private final UUID uuid;

	public BT_UUID(String uuid) {
		this.uuid = UUID.fromString(uuid);
	}

	public byte[] getBytes() {
		return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits()).array();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof BT_UUID && uuid.equals(((BT_UUID) other).uuid);
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}

	@Override
	public String toString() {
		return uuid.toString();
	}
}
