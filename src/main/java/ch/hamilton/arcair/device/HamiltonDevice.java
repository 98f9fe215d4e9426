/*
 * Abstract base for a device model that wraps one LABLEDevice, built either on the BTstack library
 * or on Android's native BLE API, and receives its callbacks as the single registered observer.
 * Most public methods forward straight to the wrapped device. A subclass implements the
 * LABLEDeviceInterface callbacks, and runOnUIThread lets it move work onto the main thread.
 */
package ch.hamilton.arcair.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.bluekitchen.btstack.BD_ADDR;
import com.bluekitchen.btstack.BTstack;
import com.bluekitchen.btstack.Packet;

import junit.framework.Assert;

public abstract class HamiltonDevice implements LABLEDeviceInterface {
	protected final Context appContext;
	protected final LABLEDevice device;
	protected final Handler mainHandler;

	// btstack
	protected HamiltonDevice(final Context appContext, BTstack btstack, Integer btstackScanAddrType,
	    BD_ADDR btstackScanAddr) {
		// Each argument must be non-null, or junit's Assert throws before any field is assigned.
		Assert.assertNotNull(appContext);
		Assert.assertNotNull(btstack);
		Assert.assertNotNull(btstackScanAddrType);
		Assert.assertNotNull(btstackScanAddr);
		this.appContext = appContext;
		// Bound to the main looper, so every Runnable passed to runOnUIThread runs on the UI
		// thread.
		mainHandler = new Handler(appContext.getMainLooper());
		device = new LABTStackBLEDevice(appContext, btstack, btstackScanAddrType, btstackScanAddr);
		// LABLEDevice accepts only one observer, so no other object can register on this device
		// afterwards.
		device.addObserver(this);
	}

	// Android BLE
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected HamiltonDevice(final Context appContext, BluetoothDevice bluetoothDevice) {
		Assert.assertNotNull(appContext);
		Assert.assertNotNull(bluetoothDevice);
		this.appContext = appContext;
		mainHandler = new Handler(appContext.getMainLooper());
		device = new LANativeBLEDevice(appContext, bluetoothDevice);
		device.addObserver(this);
	}



	@Override
	public void finalize() throws Throwable {
		// removeObserver asserts that this object is the registered observer, which holds because
		// each constructor registers it.
		device.removeObserver(this);
		super.finalize();
	}

	public String getAddress() {
		return device.getAddress();
	}

	public boolean usesBTStack() {
		return device instanceof LABTStackBLEDevice;
	}

	protected Integer getBTStackHandle() {
		return device.getBTStackHandle();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void connect() {
		device.connect();
	}

	public boolean isConnecting() {
		// True only in the CONNECTING state; isConnected returns false for that state, so the two
		// never both report true.
		return device.getConnectionState() == LABLEDevice.LABLEDEVICE_STATE.CONNECTING;
	}

	public boolean isConnected() {
		return device.isConnected();
	}

	public boolean getConnectedBeforeEnteringBackground() {
		return device.getConnectedBeforeEnteringBackground();
	}

	public boolean getConnectedBeforeCrashing() {
		return device.getConnectedBeforeCrashing();
	}

	public void clearFlagConnectedBeforeEnteringBackgroundAndBeforeCrashing() {
		// Writes the device's protected flags directly, which works because both classes are in
		// the same package.
		device.connectedBeforeEnteringBackground = false;
		device.connectedBeforeCrashing = false;
	}

	public boolean handlePacket(Packet packet) {
		return device.handlePacket(packet);
	}

	public void disconnect(boolean normalDisconnect) {
		device.disconnect(normalDisconnect);
	}

	public void btstackDisconnected() {
		// Only sets the state to DISCONNECTED; no observer callback is posted from here.
		device.setConnectionState(LABLEDevice.LABLEDEVICE_STATE.DISCONNECTED);
	}

	protected void runOnUIThread(Runnable runnable) {
		mainHandler.post(runnable);
	}

}
