/*
 * Callback contract between a LABLEDevice and its single observer. LABLEDevice posts the void
 * methods to the main thread, while the two query methods are called synchronously on the device's
 * current thread.
 */
package ch.hamilton.arcair.device;

public interface LABLEDeviceInterface {
	void laBLEDeviceStartConnecting();

	void laBLEDeviceConnected();

	/**
	 * Consulted by sensorConnectedAndReady; the device state moves to CHARACTERISTIC_COMPLETE only
	 * on true.
	 */
	boolean laBLEDeviceIsConnectedAndReady();

	void laBLEDeviceConnectedAndReady();

	void laBLEDeviceDisconnected();

	void laBLEDeviceNotificationReceived(String characteristicUUID, byte[] data);

	void laBLEDeviceDataRead(String characteristicUUID, byte[] data);

	void laBLEDeviceWriteCompleted(String characteristicUUID, boolean successful);

	void laBLEDeviceReadCompleted(String characteristicUUID, boolean successful);

	/**
	 * Returned to the device as the UUID of the service it should look for; without an observer
	 * the device receives null.
	 */
	String laBLEDeviceDiscoverServiceWithUUID();
}
