/*
 * Holds scanned Android Bluetooth devices in an ArrayList and finds one by its hardware address
 * through a linear search.
 */
package ch.hamilton.arcair.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothDeviceList extends ArrayList<BluetoothDevice> {
	private static final long serialVersionUID = 1L;

	public BluetoothDeviceList() {
	}

	/**
	 * Returns the first non-null device whose address equals the argument, or null if none
	 * matches; a null address never matches, because equals is called on the device's address.
	 */
	public BluetoothDevice getDevice(String address) {
		BluetoothDevice foundDevice = null;
		for (BluetoothDevice aDevice : this) {
			if (aDevice != null && aDevice.getAddress().equals(address)) {
				foundDevice = aDevice;
				break;
			}
		}
		return foundDevice;
	}
}
