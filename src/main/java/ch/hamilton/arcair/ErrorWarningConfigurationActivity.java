/*
 * Shows the warning and error settings of analog interface 1 or 2 and links to the screens that
 * change them, loading the data in two chained reads. requestSensorData clears all cached values
 * and asks the BLE handler for the interface mode. That callback stores the mode and ends loading,
 * which starts the warning/error read, and the second callback fills in the two modes and three
 * output values. Loading completes only once all six values are set. Until then each row shows an
 * empty detail for any value that is still null. Failed reads of these registers offer a retry
 * that starts again from the mode read.
 */
package ch.hamilton.arcair;

import android.content.Intent;
import android.os.Bundle;

import ch.hamilton.arcair.device.CharacteristicQueueObject;

import java.util.Arrays;

public class ErrorWarningConfigurationActivity extends InterfaceAbstractActivity {
    private BitObject warningMode;
    private BitObject errorMode;
    private LAParameterFloat warningValue;
    private LAParameterFloat errorValue;
    private LAParameterFloat outOfTValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other interface closes the screen; the registers this screen handles belong only to
        // interfaces 1 and 2.
        currentInterface = getInterfaceFromIntent(this.getIntent());
        if (currentInterface != LAConstants.INTERFACE.INTERFACE_1 && currentInterface != LAConstants.INTERFACE.INTERFACE_2) {
            finish();
        }
    }

    @Override
    protected OperatorLevel getRequiredOperatorLevelForPosition(int position) {
        // Row 0 only displays the mode and keeps the default level; rows 1 to 5 open setting
        // screens and need the interface-setting operator level.
        return (position >= 1) ? LAConstants.minOperatorLevelSetInterface : super.getRequiredOperatorLevelForPosition(position);
    }

    @Override
    protected void requestSensorData() {
        super.requestSensorData();
        showProgressDialog();
        // Clearing everything first makes endLoading wait for fresh values and lets
        // requestInterfaceWarningError run again after a reload.
        currentInterfaceMode = null;
        warningMode = null;
        errorMode = null;
        warningValue = null;
        errorValue = null;
        outOfTValue = null;
        bleHandler.readInterfaceMode(getSensor(), this.currentInterface);
    }

    /**
     * Second stage: the warning/error read takes the mode as an argument, so it cannot start
     * before the mode is known.
     */
    protected void requestInterfaceWarningError() {
        // Does nothing until the first stage has delivered the mode, nor once the values are in.
        if (this.currentInterfaceMode != null && this.warningMode == null) {
            bleHandler.readInterfaceWarningError(getSensor(), this.currentInterface, this.currentInterfaceMode);
        }
    }

    @Override
    protected void endLoading() {
        // Called on every endLoading, so the arrival of the mode starts the second read;
        // super.endLoading runs only once every value is non-null.
        this.requestInterfaceWarningError();
        if (currentInterfaceMode != null && warningMode != null && errorMode != null && warningValue != null && errorValue != null && outOfTValue != null) {
            super.endLoading();
        }
    }

    @Override
    protected int getNumberOfListItems() {
        // Fixed rows: 0 is the mode, 1 and 2 are the warning and error modes, and 3 to 5 are the
        // output currents for warning, error and temperature out of range.
        return 6;
    }

    @Override
    protected InteractiveListItem getListItem(int position) {
        InteractiveListItem item = null;
        if (position == 0) {
            if (currentInterfaceMode == null) {
                item = new InteractiveListItem(getString(R.string.analog_output_interface_mode), null, null, false);
            } else {
                item = new InteractiveListItem(getString(R.string.analog_output_interface_mode), currentInterfaceMode.description, null, false);
            }
        } else if (position == 1) {
            // Both mode rows open the same screen and differ only in the event value passed as an
            // extra.
            Intent intent = getDefaultIntent(SetWarningErrorModeActivity.class);
            intent.putExtra("ch.hamilton.arcair.selectedInterfaceEventKey", LAConstants.INTERFACE_EVENT.INTERFACE_EVENT_WARNING.getValue());
            if (warningMode == null) {
                item = new InteractiveListItem(getString(R.string.error_warning_configuration_mode_in_event_of_warning), null, intent, true);
            } else {
                item = new InteractiveListItem(getString(R.string.error_warning_configuration_mode_in_event_of_warning), warningMode.description, intent, true);
            }
        } else if (position == 2) {
            Intent intent = getDefaultIntent(SetWarningErrorModeActivity.class);
            intent.putExtra("ch.hamilton.arcair.selectedInterfaceEventKey", LAConstants.INTERFACE_EVENT.INTERFACE_EVENT_ERROR.getValue());
            if (errorMode == null) {
                item = new InteractiveListItem(getString(R.string.error_warning_configuration_mode_in_event_of_error), null, intent, true);
            } else {
                item = new InteractiveListItem(getString(R.string.error_warning_configuration_mode_in_event_of_error), errorMode.description, intent, true);
            }
        } else if (position == 3) {
            // The three current rows share SetOutputCurrentActivity in the same way, passing the
            // warning, error or temperature-range event as an extra.
            Intent intent = getDefaultIntent(SetOutputCurrentActivity.class);
            intent.putExtra("ch.hamilton.arcair.selectedInterfaceEventKey", LAConstants.INTERFACE_EVENT.INTERFACE_EVENT_WARNING.getValue());
            if (warningValue == null) {
                item = new InteractiveListItem(getString(R.string.error_warning_configuration_output_current_for_warning), null, intent, true);
            } else {
                // One decimal in the default locale, e.g. 12.34 shows as 12.3 (or 12,3 with a
                // comma locale), followed by a space and the unit text.
                String textToDisplay = String.format("%.1f", warningValue.value) + " " + warningValue.unitString();
                item = new InteractiveListItem(getString(R.string.error_warning_configuration_output_current_for_warning), textToDisplay, intent, true);
            }
        } else if (position == 4) {
            Intent intent = getDefaultIntent(SetOutputCurrentActivity.class);
            intent.putExtra("ch.hamilton.arcair.selectedInterfaceEventKey", LAConstants.INTERFACE_EVENT.INTERFACE_EVENT_ERROR.getValue());
            if (errorValue == null) {
                item = new InteractiveListItem(getString(R.string.error_warning_configuration_output_current_for_error), null, intent, true);
            } else {
                String textToDisplay = String.format("%.1f", errorValue.value) + " " + errorValue.unitString();
                item = new InteractiveListItem(getString(R.string.error_warning_configuration_output_current_for_error), textToDisplay, intent, true);
            }
        } else if (position == 5) {
            Intent intent = getDefaultIntent(SetOutputCurrentActivity.class);
            intent.putExtra("ch.hamilton.arcair.selectedInterfaceEventKey", LAConstants.INTERFACE_EVENT.INTERFACE_EVENT_T_OUT_OF_RANGE.getValue());
            if (outOfTValue == null) {
                item = new InteractiveListItem(getString(R.string.error_warning_configuration_output_current_t_out_of_range), null, intent, true);
            } else {
                String textToDisplay = String.format("%.1f", outOfTValue.value) + " " + outOfTValue.unitString();
                item = new InteractiveListItem(getString(R.string.error_warning_configuration_output_current_t_out_of_range), textToDisplay, intent, true);
            }
        }
        // Any position outside 0 to 5 yields null.
        return item;
    }

    @Override
    public void bleHandlerCharacteristicTaskUnsuccessful(String address, CharacteristicQueueObject task) {
        // Failures for another sensor are ignored, as are null tasks.
        if (sensorAddress != null && sensorAddress.equals(address)) {
            if (task != null) {
                int regAddr = task.getModbusRegister();
                // registers read by this screen: offer a retry instead of the default handling
                if (regAddr == LAConstants.hamiltonSensors_Modbus_Interface1_WarningErrorRegister ||
                        regAddr == LAConstants.hamiltonSensors_Modbus_Interface1_ECS_WarningErrorRegister ||
                        regAddr == LAConstants.hamiltonSensors_Modbus_Interface2_WarningErrorRegister ||
                        regAddr == LAConstants.hamiltonSensors_Modbus_Interface1_ModeRegister ||
                        regAddr == LAConstants.hamiltonSensors_Modbus_Interface2_ModeRegister) {
                    // Choosing retry runs requestSensorDataRunnable, which clears the values and
                    // starts over from the mode read; the other choice runs
                    // goToLastActivityRunnable.
                    notifyUserAboutTaskLossWithRetrySelector(requestSensorDataRunnable, null, goToLastActivityRunnable);
                } else {
                    super.bleHandlerCharacteristicTaskUnsuccessful(address, task);
                }
            }
        }
    }

    @Override
    public void bleHandlerInterfaceMode(String address, LAConstants.INTERFACE interfaceConstant, BitObject mode) {
        if (this.sensorAddress != null && this.sensorAddress.equals(address)) {
            // Mode reads for the other interface of the same sensor are dropped.
            if (interfaceConstant == this.currentInterface) {
                currentInterfaceMode = mode;
                // This call runs requestInterfaceWarningError, which starts the second stage.
                endLoadingOnMainThread();
            }
        }
    }

    @Override
    public void bleHandlerInterfaceWarningError(String address, LAConstants.INTERFACE interfaceConstant, BitObject _warningMode, BitObject _errorMode, LAParameterFloat _warningValue, LAParameterFloat _errorValue, LAParameterFloat _outOfTemperatureRangeValue) {
        if (this.sensorAddress != null && this.sensorAddress.equals(address)) {
            if (interfaceConstant == this.currentInterface) {
                // All five values are stored as delivered; if _warningMode is null,
                // requestInterfaceWarningError reads again on the next endLoading.
                warningMode = _warningMode;
                errorMode = _errorMode;
                warningValue = _warningValue;
                errorValue = _errorValue;
                outOfTValue = _outOfTemperatureRangeValue;
                if (currentInterfaceMode != null && (Arrays.equals(currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS) || Arrays.equals(currentInterfaceMode.code, LAConstants.INTERFACE_MODE_CODE_ECS_FIXED))) {
                    // in ECS modes the output values are shown in nA
                    warningValue.unit = new BitObject(LAHelpers.bitToByteArray(0, 4), "nA");
                    errorValue.unit = new BitObject(LAHelpers.bitToByteArray(0, 4), "nA");
                    outOfTValue.unit = new BitObject(LAHelpers.bitToByteArray(0, 4), "nA");
                }
                // With all six values now set, endLoading passes its check and loading finishes.
                endLoadingOnMainThread();
            }
        }
    }

}
