/*
 * Typed ArrayList of HamiltonDevice subclasses with lookups by device address or by BTstack
 * connection handle. Each lookup is linear and returns the first match, or null.
 */
package ch.hamilton.arcair.device;

import java.util.ArrayList;

public class HamiltonDeviceList<E extends HamiltonDevice> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	public HamiltonDeviceList() {
	}

	/**
	 * Skips null entries and devices whose address is null, and returns the first device whose
	 * address equals the argument.
	 */
	public E getDevice(String address) {
		E foundDevice = null;
		for (E aDevice : this) {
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

	public E getDeviceUsingBTStack(int btstackHandle) {
		E foundDevice = null;
		for (E aDevice : this) {
			// The handle is null for a device with no BTstack handle; such devices are skipped,
			// and any other handle is unboxed for the comparison.
			Integer handle = aDevice.getBTStackHandle();
			if (handle != null && btstackHandle == handle) {
				foundDevice = aDevice;
				break;
			}
		}
		return foundDevice;
	}
}
