/*
 * Shows and edits the configuration of one sensor current-output interface over BLE, as a list
 * whose rows depend on the interface mode: off, 4-20 fixed, linear, bilinear, ECS fixed or ECS.
 * endLoading drives the flow. Once the measurement variable is known, it checks which values the
 * current mode needs, issues BLE reads for any still missing, and returns. Each bleHandler
 * callback stores its result and calls endLoadingOnMainThread, and once nothing is missing the
 * periodic timer is started. Each timer tick clears the measured output current and reads it
 * again, and getListItem keeps most rows in fields so endLoading can write new subtitles into
 * them.
 */
package ch.hamilton.arcair;

import android.content.Intent;

import ch.hamilton.SensorModel.SensorDB;
import ch.hamilton.arcair.device.CharacteristicQueueObject;

import java.util.Arrays;

/**
 * Fields come in pairs: a value read from the sensor, where null means not read yet, and the list
 * row that shows it. The row outlives reloads, while the value is cleared by requestSensorData or
 * the timer tick.
 */
public class OutputCurrentConfigurationActivity extends InterfaceAbstractActivity
{
	// Fixed for fixed value
	private LAParameterFloat					fixedValue;
	private InteractiveListItem		fixedValueListItem;
	// CurrentValue
	private LAParameterFloat					currentValue;
	private InteractiveListItem		currentValueListItem;
	// MinValue for linear and bilinear OuputCurrent
	private Float					minValue;
	private InteractiveListItem		minValueListItem;
	// MaxValue for linear and bilinear OuputCurrent
	private Float					maxValue;
	private InteractiveListItem		maxValueListItem;
	// MiddleValue for bilinear OuputCurrent
	private Float					middleValue;
	private InteractiveListItem		middleValueListItem;
	// Unit for linear and bilinear OuputCurrent
	private BitObject				unit;
	// coeff1Value for ECS OuputCurrent
	private LAParameterFloat					coeff1Value;
	private InteractiveListItem		coeff1ValueListItem;
	// coeff2Value for ECS OuputCurrent
	private LAParameterFloat					coeff2Value;
	private InteractiveListItem		coeff2ValueListItem;
	// coeff3Value for ECS OuputCurrent
	private LAParameterFloat					coeff3Value;
	private InteractiveListItem		coeff3ValueListItem;

	@Override
	protected void requestSensorData() 
	{
		super.requestSensorData();
		
		showProgressDialog();

		// reset cached values
		this.fixedValue = null;
		this.minValue = null;
		this.maxValue = null;
		this.unit = null;
		this.middleValue = null;
		this.coeff1Value = null;
		this.coeff2Value = null;
		this.coeff3Value = null;
	}
	
	@Override
	protected void requestSensorDataTimerMethod() 
	{
		// reset cached value
		this.currentValue = null;
		
		// Every recognised mode other than off issues the same power-current read; a null mode,
		// off, or an unrecognised code reads nothing here.
		if(this.currentInterfaceMode != null && Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_OFF) == false)
		{	
			if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_FIXED))
			{
				SensorDB sensor = this.getSensor();
				bleHandler.readInterfacePowerCurrentValue(sensor, this.currentInterface);
			}
			else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_LINEAR))
			{
				SensorDB sensor = this.getSensor();
				bleHandler.readInterfacePowerCurrentValue(sensor, this.currentInterface);
			}
			else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_BILINEAR))
			{
				SensorDB sensor = this.getSensor();
				bleHandler.readInterfacePowerCurrentValue(sensor, this.currentInterface);
			}
			else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS))
			{
				SensorDB sensor = this.getSensor();
				bleHandler.readInterfacePowerCurrentValue(sensor, this.currentInterface);
			}
			else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS_FIXED))
			{
				SensorDB sensor = this.getSensor();
				bleHandler.readInterfacePowerCurrentValue(sensor, this.currentInterface);
			}
		}
		
		// Called in every case, including a null or off mode.
		super.requestSensorDataTimerMethod();
	}
	
	@Override
	protected void endLoading()
	{
		// Nothing is loaded or shown until the measurement variable is known;
		// bleHandlerInterfaceCurrentMG sets it just before calling endLoadingOnMainThread.
		if(this.selectedInterfaceMeasurementVariable != null)
		{
			super.endLoading();
			
			if(this.currentInterfaceMode != null)
			{
				if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_OFF) == true)
				{
	
					// Off mode needs no cached values. The null check on the timer keeps repeated
					// endLoading calls from starting it twice, and the tick method is called once
					// directly before the timer is started.
					if(this.requestSensorDataTimer == null)
					{
						this.requestSensorDataTimerMethod();
						this.startRequestSensorDataTimer();
					}	
				}
				else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_FIXED) == true)
				{
					// Fixed-test mode first needs the fixed value: the read is issued and the
					// method returns before any subtitle is touched, and
					// bleHandlerInterfaceFixValueTest stores the result and calls
					// endLoadingOnMainThread.
					if(this.fixedValue == null)
					{
						SensorDB sensor = this.getSensor();
						bleHandler.readInterfaceFixValueTest(sensor, this.currentInterface, this.currentInterfaceMode);
						return;
					}
	
					if(this.requestSensorDataTimer == null)
					{
						this.requestSensorDataTimerMethod();
						this.startRequestSensorDataTimer();
					}
				}
				else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_LINEAR) == true)
				{
					// Linear mode needs min, max and a unit with a description. Unit and range are
					// requested together, and each callback calls endLoadingOnMainThread on its
					// own, so this check runs once per reply.
					if(this.minValue == null || this.maxValue == null || this.unit == null || this.unit.description == null)
					{
						SensorDB sensor = this.getSensor();
						bleHandler.readInterfaceMeasurementUnit(sensor, this.currentInterface);
						bleHandler.readInterfaceMeasurementRange(sensor, this.currentInterface);
						return;
					}
	
					if(this.requestSensorDataTimer == null)
					{
						this.requestSensorDataTimerMethod();
						this.startRequestSensorDataTimer();
					}
				}
				else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_BILINEAR) == true)
				{
					// Bilinear mode also requires the 12 mA middle value, which arrives in the
					// same range reply as min and max.
					if(this.minValue == null || this.middleValue == null || this.maxValue == null || this.unit== null || unit.description== null)
					{
						SensorDB sensor = this.getSensor();
						bleHandler.readInterfaceMeasurementUnit(sensor, this.currentInterface);
						bleHandler.readInterfaceMeasurementRange(sensor, this.currentInterface);
						return;
					}

					if(this.requestSensorDataTimer == null)
					{
						this.requestSensorDataTimerMethod();
						this.startRequestSensorDataTimer();
					}
				}
				else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS_FIXED) == true)
				{
					// Same fixed-value requirement as 4-20 fixed mode.
					if(this.fixedValue == null)
					{
						SensorDB sensor = this.getSensor();
						bleHandler.readInterfaceFixValueTest(sensor, this.currentInterface, this.currentInterfaceMode);
						return;
					}
	
					if(this.requestSensorDataTimer == null)
					{
						this.requestSensorDataTimerMethod();
						this.startRequestSensorDataTimer();
					}
				}
				else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS) == true)
				{
					// ECS mode needs all three coefficients, which a single
					// coefficients-and-parameters read delivers together.
					if(coeff1Value == null || coeff2Value == null || coeff3Value == null)
					{
						SensorDB sensor = this.getSensor();
						bleHandler.readInterfaceCoefficientsAndParameters(sensor, this.currentInterface);
						return;
					}
				
					if(this.requestSensorDataTimer == null)
					{
						this.requestSensorDataTimerMethod();
						this.startRequestSensorDataTimer();
					}
				}
			}
			
			// The subtitle updates below are reached only after the mode branches above stop
			// returning for missing values. Rows not yet built by getListItem are still null and
			// are skipped. Values show one decimal, e.g. 12.345 with unit mA gives "12.3 mA" in an
			// English locale.
			if(this.fixedValueListItem != null && this.fixedValue != null)
				this.fixedValueListItem.subtitle = String.format("%.1f", this.fixedValue.value) + " " + this.fixedValue.unitString();
			
			if(this.currentValueListItem != null && this.currentValue != null)
				this.currentValueListItem.subtitle = String.format("%.1f", this.currentValue.value) + " " + this.currentValue.unitString();
			
			// These three rows test unit rather than their own value; they show the range values
			// set by bleHandlerInterfaceMeasurementRange together with the unit description.
			if(this.minValueListItem != null && this.unit != null)
				this.minValueListItem.subtitle = String.format("%.1f", this.minValue) + " " + this.unit.description;
			
			if(this.maxValueListItem != null && this.unit != null)
				this.maxValueListItem.subtitle = String.format("%.1f", this.maxValue) + " " + this.unit.description;
			
			if(this.middleValueListItem != null && this.unit != null)
				this.middleValueListItem.subtitle = String.format("%.1f", this.middleValue) + " " + this.unit.description;
			
			if(this.coeff1ValueListItem != null && this.coeff1Value != null)
				this.coeff1ValueListItem.subtitle = String.format("%.1f", this.coeff1Value.value) + " " + this.coeff1Value.unitString();
			
			if(this.coeff2ValueListItem != null && this.coeff2Value != null)
				this.coeff2ValueListItem.subtitle = String.format("%.1f", this.coeff2Value.value) + " " + this.coeff2Value.unitString();
			
			if(this.coeff3ValueListItem != null && this.coeff3Value != null)
				this.coeff3ValueListItem.subtitle = String.format("%.1f", this.coeff3Value.value) + " " + this.coeff3Value.unitString();
		}
	}

	@Override
	protected int getNumberOfListItems() 
	{
		// Two rows by default: the mode and, in off mode, the measurement variable. For example,
		// bilinear has 6 rows (mode, variable, 4 mA, 12 mA, 20 mA, measured current) and ECS fixed
		// has 3 (mode, fixed test value, measured current). These counts must match the positions
		// getListItem handles for each mode.
		int numberOfItems = 2;
		
		if(this.currentInterfaceMode != null && Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_OFF) == false)
		{	
			if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_FIXED))
				numberOfItems = 4;
			else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_LINEAR))
				numberOfItems = 5;
			else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_BILINEAR))
				numberOfItems = 6;
			else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS_FIXED))
				numberOfItems = 3;
			else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS))
				numberOfItems = 5;
		}
		
		return numberOfItems;
	}
	
	@Override
	protected OperatorLevel getRequiredOperatorLevelForPosition(int position)
	{		
		// Positions that open an editor need minOperatorLevelSetInterface, while row 0 and the
		// read-only measured-current row fall through to the base class. For example, in 4-20
		// linear, rows 1 to 3 (variable, 4 mA, 20 mA) require the level and row 4 does not.
		if(this.currentInterfaceMode != null)
		{
			if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_OFF) == true)
			{
				if(position == 1)
					return LAConstants.minOperatorLevelSetInterface;
			}
			else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_FIXED) == true)
			{
				if(position == 1 || position == 2)
					return LAConstants.minOperatorLevelSetInterface;
			}
			else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_LINEAR) == true)
			{
				if(position == 1 || position == 2 || position == 3)
					return LAConstants.minOperatorLevelSetInterface;
			}
			else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_BILINEAR) == true)
			{
				if(position == 1 || position == 2 || position == 3 || position == 4)
					return LAConstants.minOperatorLevelSetInterface;
			}
			else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS_FIXED) == true)
			{
				if(position == 1)
					return LAConstants.minOperatorLevelSetInterface;
			}
			else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS) == true)
			{
				if(position == 1 || position == 2 || position == 3)
					return LAConstants.minOperatorLevelSetInterface;
			}
		}
		return super.getRequiredOperatorLevelForPosition(position);
	}
	
	@Override
	protected InteractiveListItem getListItem(int position) 
	{
		// Stays null for any position the current mode does not define.
		InteractiveListItem listItem = null;

		// Row 0 shows the mode description with no intent and is not interactive; it is built
		// fresh on every call, so it follows currentInterfaceMode.
		if(position == 0)
		{
			if(this.currentInterfaceMode == null)
				listItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_interface_mode), null, null, false);
			else
				listItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_interface_mode), this.currentInterfaceMode.description, null, false);
		}
		else
		{
			if(this.currentInterfaceMode != null)
			{
				if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_OFF) == true)
				{	
					if(position == 1)
					{
						// The measurement-variable row is rebuilt on every call from
						// selectedInterfaceMeasurementVariable, which is dereferenced here without
						// a null check.
						Intent i = this.getDefaultIntent(SetInterfaceMeasurementVariableValueActivity.class);
						listItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_measurement_variable), this.selectedInterfaceMeasurementVariable.description, i, true);
					}
				}
				else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_FIXED) == true)
				{
					if(position == 1)
					{
						Intent i = this.getDefaultIntent(SetInterfaceMeasurementVariableValueActivity.class);
						listItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_measurement_variable), this.selectedInterfaceMeasurementVariable.description, i, true);
					}
					else if(position == 2)
					{
						// Rows whose subtitle endLoading fills are created once and kept in
						// fields, so a subtitle written there is the one displayed; until then the
						// subtitle is null.
						if(this.fixedValueListItem == null)
						{
							Intent i = this.getDefaultIntent(SetFixedTestValueActivity.class);
							this.fixedValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_fixed_test_value), null, i, true);
						}
						listItem = this.fixedValueListItem;
					}
					else if(position == 3)
					{
						// Read-only row for the measured output current, with no intent.
						if(this.currentValueListItem == null)
							this.currentValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_sensor_current_value), null, null, false);
						listItem = this.currentValueListItem;
					}
				}
				else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_LINEAR) == true)
				{
					if(position == 1)
					{
						Intent i = this.getDefaultIntent(SetInterfaceMeasurementVariableValueActivity.class);
						listItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_measurement_variable), this.selectedInterfaceMeasurementVariable.description, i, true);
					}
					else if(position == 2)
					{
						if(this.minValueListItem == null)
						{
							Intent i = this.getDefaultIntent(SetValueForOutputActivity.class);
							// The extra tells SetValueForOutputActivity which output point to
							// edit: the 4 mA value here, while the 20 mA row below passes the 20
							// mA constant under the same key.
							i.putExtra("ch.hamilton.arcair.selectedInterfaceCurrentOutputKey", LAConstants.INTERFACE_CURRENT.INTERFACE_4mA.getValue());
							this.minValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_value_at_4_ma), null, i, true);
						}
						listItem = this.minValueListItem;
					}
					else if(position == 3)
					{
						if(this.maxValueListItem == null)
						{
							Intent i = this.getDefaultIntent(SetValueForOutputActivity.class);
							i.putExtra("ch.hamilton.arcair.selectedInterfaceCurrentOutputKey", LAConstants.INTERFACE_CURRENT.INTERFACE_20mA.getValue());
							this.maxValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_value_at_20_ma), null, i, true);
						}
						listItem = this.maxValueListItem;
					}	
					else if(position == 4)
					{
						if(this.currentValueListItem == null)
							this.currentValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_sensor_current_value), null, null, false);
						listItem = this.currentValueListItem;
					}
				}
				else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_4_20_BILINEAR) == true)
				{
					if(position == 1)
					{
						Intent i = this.getDefaultIntent(SetInterfaceMeasurementVariableValueActivity.class);
						listItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_measurement_variable), this.selectedInterfaceMeasurementVariable.description, i, true);
					}
					else if(position == 2)
					{
						if(this.minValueListItem == null)
						{
							Intent i = this.getDefaultIntent(SetValueForOutputActivity.class);
							i.putExtra("ch.hamilton.arcair.selectedInterfaceCurrentOutputKey", LAConstants.INTERFACE_CURRENT.INTERFACE_4mA.getValue());
							this.minValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_value_at_4_ma), null, i, true);
						}
						listItem = this.minValueListItem;
					}
					else if(position == 3)
					{
						if(this.middleValueListItem == null)
						{
							Intent i = this.getDefaultIntent(SetValueForOutputActivity.class);
							// Only bilinear mode has the 12 mA point, edited through the same
							// activity with the 12 mA constant.
							i.putExtra("ch.hamilton.arcair.selectedInterfaceCurrentOutputKey", LAConstants.INTERFACE_CURRENT.INTERFACE_12mA.getValue());
							this.middleValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_value_at_12_ma), null, i, true);
						}
						listItem = this.middleValueListItem;
					}
					else if(position == 4)
					{
						if(this.maxValueListItem == null)
						{
							Intent i = this.getDefaultIntent(SetValueForOutputActivity.class);
							i.putExtra("ch.hamilton.arcair.selectedInterfaceCurrentOutputKey", LAConstants.INTERFACE_CURRENT.INTERFACE_20mA.getValue());
							this.maxValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_value_at_20_ma), null, i, true);
						}
						listItem = this.maxValueListItem;
					}
					else if(position == 5)
					{
						if(this.currentValueListItem == null)
							this.currentValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_sensor_current_value), null, null, false);
						listItem = this.currentValueListItem;
					}
				}
				else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS_FIXED) == true)
				{
					// ECS fixed mode has no measurement-variable row, so the fixed value takes
					// position 1 and the measured current position 2.
					if(position == 1)
					{
						if(this.fixedValueListItem == null)
						{
							Intent i = this.getDefaultIntent(SetFixedTestValueActivity.class);
							this.fixedValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_fixed_test_value), null, i, true);
						}
						listItem = this.fixedValueListItem;
					}
					else if(position == 2)
					{
						if(this.currentValueListItem == null)
							this.currentValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_sensor_current_value), null, null, false);
						listItem = this.currentValueListItem;
					}
				}
				else if(Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS) == true)
				{
					if(position == 1)
					{
						if(this.coeff1ValueListItem == null)
						{
							// Coefficient rows open SetValueForOutputCoefficientsActivity, with
							// the same extra key carrying which coefficient to edit.
							Intent i = this.getDefaultIntent(SetValueForOutputCoefficientsActivity.class);
							i.putExtra("ch.hamilton.arcair.selectedInterfaceCurrentOutputKey", LAConstants.INTERFACE_CURRENT.INTERFACE_ECS_COEFF1.getValue());
							this.coeff1ValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_value_for_coeff_1), null, i, true);
						}
						listItem = this.coeff1ValueListItem;
					}
					else if(position == 2)
					{
						if(this.coeff2ValueListItem == null)
						{
							Intent i = this.getDefaultIntent(SetValueForOutputCoefficientsActivity.class);
							i.putExtra("ch.hamilton.arcair.selectedInterfaceCurrentOutputKey", LAConstants.INTERFACE_CURRENT.INTERFACE_ECS_COEFF2.getValue());
							this.coeff2ValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_value_for_coeff_2), null, i, true);
						}
						listItem = this.coeff2ValueListItem;
					}
					else if(position == 3)
					{
						if(this.coeff3ValueListItem == null)
						{
							Intent i = this.getDefaultIntent(SetValueForOutputCoefficientsActivity.class);
							i.putExtra("ch.hamilton.arcair.selectedInterfaceCurrentOutputKey", LAConstants.INTERFACE_CURRENT.INTERFACE_ECS_COEFF3.getValue());
							this.coeff3ValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_value_for_coeff_3), null, i, true);
						}
						listItem = this.coeff3ValueListItem;
					}
					else if(position == 4)
					{
						if(this.currentValueListItem == null)
							this.currentValueListItem = new InteractiveListItem(this.getString(R.string.output_current_configuration_sensor_current_value), null, null, false);
						listItem = this.currentValueListItem;
					}
				}
			}
		}
				
		return listItem;
	}
	
	//! handle unsuccessful read task
	@Override
	public void bleHandlerCharacteristicTaskUnsuccessful(String deviceAddress, CharacteristicQueueObject task)
	{
		// Failures from other devices, or with a null task, are dropped without reaching the base
		// class.
		if(this.sensorAddress != null && this.sensorAddress.equals(deviceAddress) && task != null)
		{
			int modbusRegister = task.getModbusRegister();
			// failures on these two registers offer the user a retry
			if(modbusRegister == LAConstants.hamiltonSensors_Modbus_Interface1_CurrentMGRegister || modbusRegister == LAConstants.hamiltonSensors_Modbus_Interface2_CurrentMGRegister)
			{
				// Retry runs requestSensorDataRunnable, and the third choice runs
				// goToLastActivityRunnable; the middle argument is null here.
				this.notifyUserAboutTaskLossWithRetrySelector(this.requestSensorDataRunnable, null, this.goToLastActivityRunnable);
			}
			else
			{
				super.bleHandlerCharacteristicTaskUnsuccessful(deviceAddress, task);
			}
		}
	}

	// BLE handler callback methods
	
	@Override
	public void bleHandlerInterfaceCurrentMG(String deviceAddress, LAConstants.INTERFACE whichInterface, byte[] data)
	{
		// Each callback ignores replies from other devices or for the other interface, so values
		// from a different output never enter this page's cache.
		if(this.sensorAddress != null && this.sensorAddress.equals(deviceAddress) && whichInterface == this.currentInterface)
		{
			SensorDB sensor = this.getSensor();
			// The decoding takes the sensor's measurement name, so the same bytes are interpreted
			// against that name.
			LAConstants.HMG1 measurementName = LAHelpers.getSensorMeasurementName(sensor);
			// Setting this lets endLoading get past its first check.
			this.selectedInterfaceMeasurementVariable = LAHelpers.byteArrayToBitwiseInterfaceCurrentMG(data, measurementName);
			this.endLoadingOnMainThread();
		}
	}
	
	@Override
	public void bleHandlerInterfaceFixValueTest(String deviceAddress, LAConstants.INTERFACE whichInterface, LAParameterFloat value)
	{
		if(this.sensorAddress != null && this.sensorAddress.equals(deviceAddress) && whichInterface == this.currentInterface)
		{
			this.fixedValue = value;

			// In both ECS modes, a value whose unit string is mA gets its unit replaced by a
			// BitObject labelled nA, so the list shows nA; the number itself is not rescaled.
			if(this.currentInterfaceMode != null && (Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS_FIXED) || Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS)) && this.fixedValue.unitString().equals("mA"))
			{
				this.fixedValue.unit = new BitObject(LAHelpers.bitToByteArray(0, 4), "nA");
			}
			
			this.endLoadingOnMainThread();
		}
	}
	
	@Override
	public void bleHandlerInterfacePowerCurrentValue(String deviceAddress, LAConstants.INTERFACE whichInterface, LAParameterFloat desiredValue, LAParameterFloat measuredValue)
	{
		if(this.sensorAddress != null && this.sensorAddress.equals(deviceAddress) && whichInterface == this.currentInterface)
		{
			// Only the measured value is kept; desiredValue is not used here.
			this.currentValue = measuredValue;

			// Same mA-to-nA relabelling as in bleHandlerInterfaceFixValueTest, applied to the
			// measured current.
			if(this.currentInterfaceMode != null && (Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS_FIXED) || Arrays.equals(this.currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS)) && this.currentValue.unitString().equals("mA"))
			{
				this.currentValue.unit = new BitObject(LAHelpers.bitToByteArray(0, 4), "nA");
			}

			this.endLoadingOnMainThread();
		}
	}
	
	@Override
	public void bleHandlerInterfaceMeasurementUnit(String deviceAddress, LAConstants.INTERFACE whichInterface, BitObject _unit)
	{
		if(this.sensorAddress != null && this.sensorAddress.equals(deviceAddress) && whichInterface == this.currentInterface)
		{
			// endLoading needs both this unit and the range, so linear and bilinear modes can pass
			// their check only after both replies have been stored.
			this.unit = _unit;
			this.endLoadingOnMainThread();
		}
	}
	
	@Override
	public void bleHandlerInterfaceMeasurementRange(String deviceAddress, LAConstants.INTERFACE whichInterface, float _minValue, float _maxValue, float _middleValue)
	{
		if(this.sensorAddress != null && this.sensorAddress.equals(deviceAddress) && whichInterface == this.currentInterface)
		{
			// The float arguments are boxed into the Float fields, so none of the three is null
			// after this callback; middleValue is stored in every mode but shown only in bilinear.
			this.minValue = _minValue;
			this.maxValue = _maxValue;
			this.middleValue = _middleValue;
			this.endLoadingOnMainThread();
		}
	}
	
	@Override
	public void bleHandlerInterfaceCoefficientsAndParameters(String deviceAddress, LAConstants.INTERFACE whichInterface, LAParameterFloat coeff1, LAParameterFloat coeff2, LAParameterFloat coeff3)
	{
		if(this.sensorAddress != null && this.sensorAddress.equals(deviceAddress) && whichInterface == this.currentInterface)
		{
			// All three coefficients are stored at once, so ECS mode passes its check after this
			// single reply.
			this.coeff1Value = coeff1;
			this.coeff2Value = coeff2;
			this.coeff3Value = coeff3;
			this.endLoadingOnMainThread();
		}
	}
}
