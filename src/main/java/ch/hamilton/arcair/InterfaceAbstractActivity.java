/*
 * Base activity for screens that deal with one sensor interface, read from the launching Intent;
 * the screen closes unless that is interface 1 or 2. Each sensor data request clears the interface
 * mode and the current measurement variable, then asks BLEHandler to read both. The two
 * asynchronous callbacks fill them in, and loading ends only once both have arrived. A failed read
 * of either register for either interface offers a retry, and the interface is passed on to
 * launched activities as an Intent extra.
 */
package ch.hamilton.arcair;

import android.content.Intent;
import android.os.Bundle;

import ch.hamilton.SensorModel.SensorDB;
import ch.hamilton.arcair.device.CharacteristicQueueObject;

public class InterfaceAbstractActivity extends AbstractActivity {

	/**
	 * Set once in onCreate and compared against the interface reported in each BLE callback.
	 */
	protected LAConstants.INTERFACE currentInterface;
	/**
	 * Null while a read is pending; together with selectedInterfaceMeasurementVariable it gates
	 * endLoading.
	 */
	protected BitObject currentInterfaceMode;
	protected BitObject selectedInterfaceMeasurementVariable;

	/**********************************************************************************************/
	// OnCreate
	/**********************************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get the current InterfaceType from the Intent
		currentInterface = getInterfaceFromIntent(getIntent());
	}

	@Override
	protected void onResume() {
		// show only interfaces 1 and 2
		if (currentInterface != LAConstants.INTERFACE.INTERFACE_1 && currentInterface != LAConstants.INTERFACE.INTERFACE_2) {
			// finish() does not return early, so super.onResume still runs afterwards.
			this.finish();
		}
		super.onResume();
	}

	@Override
	protected void requestSensorData() {
		super.requestSensorData();

		// Cleared so that endLoading waits for fresh reads instead of values from an earlier
		// request.
		currentInterfaceMode = null;
		SensorDB sensor = getSensor();
		if (sensor == null) {
			// we cannot access the interfaces without sensor
			this.finish();
			return;
		}
		// The two reads complete through bleHandlerInterfaceMode and bleHandlerInterfaceCurrentMG,
		// in either order.
		bleHandler.readInterfaceMode(sensor, currentInterface);

		selectedInterfaceMeasurementVariable = null;
		bleHandler.readInterfaceCurrentMG(getSensor(), currentInterface);
	}

	@Override
	protected void endLoading() {
		// Each callback calls endLoadingOnMainThread, so the first to arrive does nothing here,
		// and the second ends loading.
		if ((currentInterfaceMode != null) && (selectedInterfaceMeasurementVariable != null)) {
			super.endLoading();
		}
	}

	@Override
	protected Intent getDefaultIntent(Class<?> targetActivity) {
		Intent intent = super.getDefaultIntent(targetActivity);
		// Passes the current interface's value to the launched activity under this extra key.
		intent.putExtra("ch.hamilton.arcair.selectedInterfaceKey", currentInterface.getValue());
		return intent;
	}

	/********************************************************************************************/
	// BLEHandler interface
	/********************************************************************************************/

	@Override
	public void bleHandlerCharacteristicTaskUnsuccessful(String deviceAddress, CharacteristicQueueObject task) {
		// Failures from another device, or with a null task, are ignored here and not passed to
		// the superclass.
		if (sensorAddress != null && sensorAddress.equals(deviceAddress) && task != null) {
			int reg = task.getModbusRegister();
			// a failure on one of these registers lets the user retry the request
			if (reg == LAConstants.hamiltonSensors_Modbus_Interface1_ModeRegister ||
					reg == LAConstants.hamiltonSensors_Modbus_Interface2_ModeRegister ||
					reg == LAConstants.hamiltonSensors_Modbus_Interface1_CurrentMGRegister ||
					reg == LAConstants.hamiltonSensors_Modbus_Interface2_CurrentMGRegister) {
				// The retry choice runs requestSensorDataRunnable, which reads both values again.
				notifyUserAboutTaskLossWithRetrySelector(requestSensorDataRunnable, null, goToLastActivityRunnable);
			} else {
				// other registers are handled by the superclass
				super.bleHandlerCharacteristicTaskUnsuccessful(deviceAddress, task);
			}
		}
	}

	@Override
	public void bleHandlerInterfaceMode(String deviceAddress, LAConstants.INTERFACE pInterface, BitObject mode) {
		// this function is called when the BLEHandler has read the mode of an interface

		if (sensorAddress != null && sensorAddress.equals(deviceAddress)) {
			// Replies for the other interface are ignored, so they cannot satisfy the loading
			// gate.
			if (pInterface == currentInterface) {
				currentInterfaceMode = mode;
				endLoadingOnMainThread();
			}
		}
	}

	@Override
	public void bleHandlerInterfaceCurrentMG(String deviceAddress, LAConstants.INTERFACE pInterface, byte[] currentMG) {
		// this function is called when the BLEHandler has read the current measurement variable of an interface

		if (sensorAddress != null && sensorAddress.equals(deviceAddress)) {
			if (pInterface == currentInterface) {
				// How the bytes are decoded depends on the sensor's measurement name.
				selectedInterfaceMeasurementVariable = LAHelpers.byteArrayToBitwiseInterfaceCurrentMG(currentMG, LAHelpers.getSensorMeasurementName(getSensor()));
				endLoadingOnMainThread();
			}
		}
	}

}
