// Stand-in for the BTstack Java binding's BD_ADDR (com.bluekitchen.btstack.BD_ADDR): a 6-byte Bluetooth device
// address, kept in the order it is written ("00:1A:2B:3C:4D:01" gives the bytes 00 1A 2B 3C 4D 01).
package com.bluekitchen.btstack;

public class BD_ADDR {

	private final byte[] address;

	public BD_ADDR(byte[] address) {
		this.address = address.clone();
	}

	public BD_ADDR(String address) {
		String[] parts = address.split(":");
		this.address = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			this.address[i] = (byte) Integer.parseInt(parts[i], 16);
		}
	}

	public byte[] getBytes() {
		return address.clone();
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (byte b : address) {
			text.append(text.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xFF));
		}
		return text.toString();
	}
}
