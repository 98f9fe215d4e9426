/*
 * Screen that reads a sensor's identification strings over BLE and lists them, plus an optional
 * row that opens ArcWiInfoActivity. requestSensorData clears every field, issues one read per
 * field and also probes one production-data field. The BLE callbacks fill the fields, and failed
 * reads arrive in bleHandlerCharacteristicTaskUnsuccessful. endLoading passes to the base class
 * only once every string and the probe result are non-null. getNumberOfListItems and getListItem
 * map eight fixed rows and the optional ninth row onto these fields.
 */
package ch.hamilton.arcair;

import android.content.Intent;
import android.os.Handler;

import ch.hamilton.SensorModel.SensorDB;
import ch.hamilton.arcair.device.CharacteristicQueueObject;

public class SensorInformationActivity extends AbstractActivity {

	private String sensorType;
	private String sensorID;
	private String firmwareVersion;
	private String serialNumber;
	private String productName;
	private String workorderNumber;
	private String partNumber;
	/**
	 * Tri-state: null while the probe is pending, true once the production-data field answers,
	 * false once its read fails.
	 */
	private Boolean arcWiInfoAvail;
	/**
	 * Production-data field used as the probe; a failure of it is recognised as
	 * ProductionDataOffset plus this value.
	 */
	public static final int ArcWiInfoTestDataField = 1;

	@Override
	protected void requestSensorData() {
		super.requestSensorData();
		showProgressDialog();

		// Reset so that endLoading waits for fresh answers instead of passing on values from an
		// earlier request.
		sensorType = null;
		sensorID = null;
		firmwareVersion = null;
		serialNumber = null;
		workorderNumber = null;
		partNumber = null;
		productName = null;

		SensorDB sensor = getSensor();
		// Without a sensor there is nothing to read, so the screen closes.
		if (sensor == null) {
			finish();
			return;
		}
		// Each read answers asynchronously through bleHandlerSensorInformation, keyed by its
		// register.
		bleHandler.readSensorType(sensor);
		bleHandler.readSensorID(sensor);
		bleHandler.readUserendFirmwareVersion(sensor);
		bleHandler.readSerialNumber(sensor);
		bleHandler.readWorkorderNumber(sensor);
		bleHandler.readPartNumber(sensor);
		bleHandler.readProductName(sensor);
		
		// read production data to see if Arc WI Info is available
		arcWiInfoAvail = null;
		// Null means the answer is pending. Success sets it to true, and failure of its register
		// sets it to false.
		bleHandler.readProductionData(sensor, ArcWiInfoTestDataField);

	}

	@Override
	protected int getNumberOfListItems() {
		// E.g. probe answered: 8 + 1 = 9 rows; probe pending or failed: 8 rows.
		int arcWiInfoItem = 0;
		if (arcWiInfoAvail != null && arcWiInfoAvail) {
			arcWiInfoItem = 1;
		}
		return 8 + arcWiInfoItem;
	}

	@Override
	protected InteractiveListItem getListItem(int position) {
		InteractiveListItem listItem = null;

		// Row 0 comes from the stored sensor record rather than a BLE read, so it can show a value
		// at once.
		if (position == 0) {
			String currentMeasuringPointName = null;
			SensorDB sensor = getSensor();
			if (sensor != null) {
				currentMeasuringPointName = sensor.getName();
			}
			listItem = new InteractiveListItem(getString(R.string.sensor_information_measuring_point_title), currentMeasuringPointName, null, false);
		} else if (position == 1) {
			// Values stay null until their read answers.
			listItem = new InteractiveListItem(getString(R.string.sensor_information_sensor_type_title), sensorType, null, false);
		} else if (position == 2) {
			listItem = new InteractiveListItem(getString(R.string.sensor_information_sensor_id_title), sensorID, null, false);
		} else if (position == 3) {
			listItem = new InteractiveListItem(getString(R.string.sensor_information_firmware_version_title), firmwareVersion, null, false);
		} else if (position == 4) {
			listItem = new InteractiveListItem(getString(R.string.sensor_information_serial_number_title), serialNumber, null, false);
		} else if (position == 5) {
			listItem = new InteractiveListItem(getString(R.string.sensor_information_workorder_number_title), workorderNumber, null, false);
		} else if (position == 6) {
			listItem = new InteractiveListItem(getString(R.string.sensor_information_part_number_title), partNumber, null, false);
		} else if (position == 7) {
			listItem = new InteractiveListItem(getString(R.string.sensor_information_product_name_title), productName, null, false);
		} else if (arcWiInfoAvail != null && arcWiInfoAvail && position == 8) {
			Intent arcWiInfoIntent = getDefaultIntent(ArcWiInfoActivity.class);
			// The only row marked true in the last argument, and the only one that carries an
			// intent.
			listItem = new InteractiveListItem(getString(R.string.sensor_information_arc_wi_info_title), null, arcWiInfoIntent, true);
		}

		return listItem;

	}

	@Override
	protected void endLoading() {
		// Runs after every answer, but only the call that arrives once all eight values are set
		// continues; a failed string read leaves its field null, and that failure path offers a
		// retry instead.
		if (sensorType != null && sensorID != null && firmwareVersion != null && serialNumber != null && workorderNumber != null && partNumber != null && productName != null && arcWiInfoAvail != null) {
			super.endLoading();
		}
	}

	@Override
	public void bleHandlerCharacteristicTaskUnsuccessful(String address, CharacteristicQueueObject task) {
		// Events for other sensors and null tasks are ignored.
		if (this.sensorAddress != null && this.sensorAddress.equals(address) && task != null) {
			int register = task.getModbusRegister();
			// sensor information registers
			if (register == LAConstants.hamiltonSensors_Modbus_SensorTypeRegister
					|| register == LAConstants.hamiltonSensors_Modbus_SensorIDRegister
					|| register == LAConstants.hamiltonSensors_Modbus_UserendFirmwareVersionRegister
					|| register == LAConstants.hamiltonSensors_Modbus_SerialNumberRegister
					|| register == LAConstants.hamiltonSensors_Modbus_WorkorderNumberRegister
					|| register == LAConstants.hamiltonSensors_Modbus_PartNumberRegister
					|| register == LAConstants.hamiltonSensors_Modbus_ProductNameRegister
					|| register == LAConstants.hamiltonSensors_Modbus_UserendSerialNumberRegister
					|| register == LAConstants.hamiltonSensors_Modbus_FrontendSerialNumberRegister) {

				// A failed identification read offers to rerun the whole request or to go back to
				// the previous screen.
				notifyUserAboutTaskLossWithRetrySelector(requestSensorDataRunnable, null, goToLastActivityRunnable);
				
			} else if (register == LAConstants.hamiltonSensors_Modbus_ProductionDataOffset + ArcWiInfoTestDataField) {
				// production data request failed: no Arc WI Info
				arcWiInfoAvail = false;
				// A failure is also a final answer, so loading can finish without the extra row.
				endLoadingOnMainThread();
			} else {
				// Failures of any other register get the base class handling.
				super.bleHandlerCharacteristicTaskUnsuccessful(address, task);
			}
		}
	}

	@Override
	public void bleHandlerSensorInformation(String address, int id, String value) {
		if (this.sensorAddress != null && this.sensorAddress.equals(address)) {
			// An unknown id changes nothing, but the endLoading check below still runs.
			switch (id) {
			case LAConstants.hamiltonSensors_Modbus_SensorTypeRegister:
				sensorType = value;
				break;
			case LAConstants.hamiltonSensors_Modbus_SensorIDRegister:
				sensorID = value;
				break;
			case LAConstants.hamiltonSensors_Modbus_UserendFirmwareVersionRegister:
				firmwareVersion = value;
				break;
			case LAConstants.hamiltonSensors_Modbus_SerialNumberRegister:
				serialNumber = value;
				break;
			case LAConstants.hamiltonSensors_Modbus_WorkorderNumberRegister:
				workorderNumber = value;
				break;
			case LAConstants.hamiltonSensors_Modbus_PartNumberRegister:
				partNumber = value;
				break;
			case LAConstants.hamiltonSensors_Modbus_ProductNameRegister:
				productName = value;
				break;
			default:
			}
			// Posted to the main looper so that endLoading runs on the UI thread, whatever thread
			// delivered the callback.
			Handler mainHandler = new Handler(getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					endLoading();
				}
			};
			mainHandler.post(myRunnable);
		}
	}

	@Override
	public void bleHandlerProductionDataASCII(String address, int dataField, String value) {
		// Only the probed field counts, and its content is ignored: any answer marks the extra row
		// as available.
		if (this.sensorAddress != null && this.sensorAddress.equals(address) && dataField == ArcWiInfoTestDataField) {
			arcWiInfoAvail = true;
			endLoadingOnMainThread();
		}
	}

}
