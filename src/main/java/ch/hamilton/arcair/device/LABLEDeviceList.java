/*
 * ArrayList of LABLEDevice objects, both native and BTstack, with linear lookups by address or by
 * BTstack handle that return the first match or null.
 */
package ch.hamilton.arcair.device;

import java.util.ArrayList;

public class LABLEDeviceList extends ArrayList<LABLEDevice> {
	private static final long serialVersionUID = 1L;

	public LABLEDeviceList() {
	}

	/**
	 * Null entries and devices with a null address are skipped, so a null argument never matches.
	 */
	public LABLEDevice getLABLEDevice(String address) {
		LABLEDevice foundDevice = null;
		for (LABLEDevice aDevice : this) {
			if (aDevice == null) {
				continue;
			}
			String deviceAddress = aDevice.getAddress();

			if (deviceAddress != null && deviceAddress.equals(address)) {
				foundDevice = aDevice;
				break;
			}
		}
		return foundDevice;
	}

	/**
	 * Only BTstack-backed entries are considered; native devices are passed over even though they
	 * share this list.
	 */
	public LABTStackBLEDevice getLABTStackBLEDevice(int btstackHandle) {
		LABTStackBLEDevice foundLABTStackBLEDevice = null;
		for (LABLEDevice aDevice : this) {
			if (aDevice instanceof LABTStackBLEDevice) {
				LABTStackBLEDevice aLABTStackBLEDevice = (LABTStackBLEDevice) aDevice;
				// The null check comes first because the handle is an Integer, and unboxing a null
				// handle would throw.
				if (aLABTStackBLEDevice.btstackHandle != null && aLABTStackBLEDevice.btstackHandle == btstackHandle) {
					foundLABTStackBLEDevice = aLABTStackBLEDevice;
					break;
				}
			}
		}
		return foundLABTStackBLEDevice;
	}
}
