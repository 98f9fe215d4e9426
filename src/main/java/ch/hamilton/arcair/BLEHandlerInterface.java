/*
 * Declares the callbacks through which Bluetooth LE results for sensors reach a listener, grouped
 * by topic: device information, system, standards, autoclaving, measurement values, processes,
 * calibration, interfaces and register parameters. Most methods take the sensor's address first,
 * so one implementation can serve several sensors and must route each result by that string. Read
 * callbacks carry either decoded values (floats, ints, LAParameter types, BitObject pairs) or raw
 * byte arrays that the implementation parses itself. Methods ending in CommandExecuted report only
 * a boolean outcome of a write. Parameters without @NonNull may arrive as null.
 */
package ch.hamilton.arcair;

import android.support.annotation.NonNull;

import ch.hamilton.arcair.device.CharacteristicQueueObject;

import java.util.List;

/**
 * None of these methods has a default body, so an implementation must supply every one, even as an
 * empty body for topics it ignores.
 */
public interface BLEHandlerInterface {
    /**
     * The boolean is the only outcome handed back; no error detail or read-back value comes with
     * it.
     */
    void bleHandlerSystemRestoreFactorySettingsCommandExecuted(@NonNull String address, boolean result);

    /**
     * The range comes as two bare floats with no unit; the measurement and calibration temperature
     * ranges below use the same min-then-max order.
     */
    void bleHandlerOperatingTemperatureRange(@NonNull String address, float min, float max);

    /**
     * The register says which register the data was read from. The byte array is handed over raw
     * and is parsed by the implementation.
     */
    void bleHandlerRegisterRead(@NonNull String address, int register, @NonNull byte[] data);

    /**
     * As with register reads, the available measurement values come as undecoded bytes, and
     * parsing them is left to the implementation.
     */
    void bleHandlerAvailMeasurementValues(@NonNull String address, @NonNull byte[] value);

    void bleHandlerMeasuringPointWriteExecuted(@NonNull String address, boolean result);

    /**
     * index says which register parameter the unit bytes belong to, so one method covers all
     * parameters.
     */
    void bleHandlerRegParamAvailUnits(@NonNull String address, int index, @NonNull byte[] bytes);

    /**
     * The write result carries the same index as the read callbacks, so a reply can be paired with
     * the parameter it concerns.
     */
    void bleHandlerRegParamValueWriteCommandExecuted(@NonNull String address, int index, boolean result);

    /**
     * Takes no arguments, so it signals a change that is not tied to any one sensor.
     */
    void bleHandlerBLESupportChanged();

    /**
     * These sensor callbacks pass only the address; any further detail has to be looked up by the
     * implementation using that string as the key.
     */
    void bleHandlerSensorDeleted(@NonNull String address);

    void bleHandlerSensorConnectedAndReady(@NonNull String address);

    void bleHandlerSensorLocked(@NonNull String address);

    void bleHandlerSensorChanged(@NonNull String address);

    void bleHandlerSensorAdded(@NonNull String address);

    void bleHandlerCharacteristicTaskUnsuccessful(@NonNull String address, CharacteristicQueueObject task);

    void bleHandlerBluetoothAdapterInitialized();

    /**
     * Like the adapter and BLE-support callbacks, this carries no address, so it is not tied to
     * one sensor.
     */
    void bleHandlerAllSensorsChanged();
    /* ******** DIS service ********** */

    void bleHandlerSensorInformation(@NonNull String address, int registerAddress, @NonNull String value);

    /* ******** System ********** */

    void bleHandlerSensorCapQuality(@NonNull String address, float capQuality);

    void bleHandlerMeasurementTemperatureRange(@NonNull String address, float min, float max);

    /**
     * Active errors, like the active warnings below, arrive as undecoded byte arrays whose
     * interpretation is up to the implementation.
     */
    void bleHandlerCurrentlyActiveErrors(@NonNull String address, @NonNull byte[] value);

    void bleHandlerCurrentlyActiveWarnings(@NonNull String address, @NonNull byte[] value);

    void bleHandlerReducedMeasurementTemperature(@NonNull String address, float warningTemperature, float errorTemperature);

    void bleHandlerReducedMeasurementTemperatureWriteCommandExecuted(@NonNull String address, boolean result);

    /**
     * The current value comes first, followed by the warning and error limits; the power watchdog
     * below keeps the same value-then-limits order but uses ints.
     */
    void bleHandlerOperatingHours(@NonNull String address, float operatingHours, float warningOperatingHours, float errorOperatingHours);

    void bleHandlerPowerWatchdog(@NonNull String address, int activeTime, int warningLimit, int errorLimit);

    /**
     * Three LAParameter objects deliver the active value together with its lower and upper bounds
     * in a single call.
     */
    void bleHandlerLAParameterActive(@NonNull String address, @NonNull LAParameter activePoti, @NonNull LAParameter minPoti, @NonNull LAParameter maxPoti);

    /* ******** Standards ********** */

    void bleHandlerSelectedStandardsSetWriteCommandExecuted(@NonNull String address, boolean result);

    void bleHandlerStandardSetCurrentNameManufacturer(@NonNull String address, @NonNull String name);

    void bleHandlerSelectedStandardsSet(@NonNull String address, @NonNull byte[] st);

    void bleHandlerAvailStandardSetsMode(@NonNull String address, @NonNull byte[] st);

    /**
     * index selects the standard, and the four temperature limits follow in lower-warning,
     * upper-warning, lower-error, upper-error order, which an implementation must read
     * positionally.
     */
    void bleHandlerStandardParameters(@NonNull String address, int index, float lowerWarningTemperature, float upperWarningTemperature, float lowerErrorTemperature, float upperErrorTemperature);

    void bleHandlerStandardNominalValueAndTolerance(@NonNull String address, int index, @NonNull LAParameterFloat nominalValue, @NonNull LAParameterFloat nominalLowerValue, @NonNull LAParameterFloat nominalUpperValue, @NonNull LAParameterFloat measuredValue);

    void bleHandlerUserSelectedStandardsTS1(@NonNull String address, @NonNull byte[] tableSet);

    /**
     * Unlike the TS1 variant, which hands over the table set alone, this one adds a recordIndex
     * and a separate code array.
     */
    void bleHandlerUserSelectedStandardsTS2(@NonNull String address, int recordIndex, @NonNull byte[] tableSet, @NonNull byte[] code);

    /* ******** Autoclaving ********** */

    void bleHandlerAutoclavingsValueCommandExecuted(@NonNull String address, boolean result);

    void bleHandlerAutoclavingsValue(@NonNull String address, int autoclavings);

    /* ******** Measurement Value ********** */

    void bleHandlerMeasurementValueAvailUnits(@NonNull String address, int index, @NonNull byte[] bytes);

    void bleHandlerMeasurementValueActiveUnitWriteExecuted(@NonNull String address, int index, boolean result);

    void bleHandlerMeasurementValueDescription(@NonNull String address, int index, @NonNull String description);

    /**
     * index selects the measurement value, and the reading arrives already wrapped as an
     * LAParameterFloat.
     */
    void bleHandlerMeasurementValueValue(@NonNull String address, int index, @NonNull LAParameterFloat parameterFloat);

    /* ******** SIP: AYA x Process ********** */
    void bleHandlerAvailableCIPCorrectionModes(@NonNull String address, @NonNull byte[] modes);

    void bleHandlerSIPCIP(@NonNull String address, int availableCIPProcesses, int defaultMode);

    void bleHandlerCIPProcess(@NonNull String address, float nominalValue, float knowledgeFactor, float lowerWarning, float upperWarning);

    /**
     * BitObject carries both the raw code and its display text, and BitObject equality compares
     * both, so matching against a list of available modes needs identical descriptions as well as
     * codes.
     */
    void bleHandlerCIPCorrectionMode(@NonNull String address, @NonNull BitObject selectedCIPCorrectionMode);

    void bleHandlerCIPCyclesSinceLastCali(@NonNull String address, int cyclesSinceLastCalibration);

    void bleHandlerCIPProcessWriteCommandExecuted(@NonNull String address, boolean result);

    void bleHandlerCIPAccumulatedCorrections(@NonNull String address, @NonNull LAParameterFloat value);

    void bleHandlerCIPCorrectionModeWriteCommandExecuted(@NonNull String address, boolean result);

    void bleHandlerCIPCorrectionValue(@NonNull String address, @NonNull LAParameterFloat value);

    void bleHandlerCIPCorrectionValueWriteCommandExecuted(@NonNull String address, boolean result);

    void bleHandlerSIPProcess(@NonNull String address, float nominalValue, float lowerWarningLevel, float upperWarningLevel);

    void bleHandlerSIPProcessWriteCommandExecuted(@NonNull String address, boolean result);

    /* ******** Calibration ********** */

    void bleHandlerCalibrationStatus(@NonNull String address, int registerAddress, @NonNull byte[] status);

    /**
     * index identifies which calibration command the boolean result belongs to.
     */
    void bleHandlerCalibrationCommandExecuted(@NonNull String address, int index, boolean result);

    void bleHandlerCalibrationUnit(@NonNull String address, @NonNull BitObject unit);

    void bleHandlerCalibrationTemperatureRange(@NonNull String address, float min, float max);

    void bleHandlerAvailableCalibrationPoints(@NonNull String address, @NonNull byte[] calibrationPoints);

    void bleHandlerAvailCaliParametersCoefficients(@NonNull String address, @NonNull byte[] value);

    void bleHandlerCalibrationParameterName(@NonNull String address, int index, @NonNull String name);

    void bleHandlerCalibrationCoefficientName(@NonNull String address, int index, @NonNull String name);

    /**
     * Coefficient and offset arrive together, so both are always updated in the same call.
     */
    void bleHandlerCalibrationCoefficientActive(@NonNull String address, @NonNull LAParameterFloat coefficient, @NonNull LAParameterFloat offset);

    /* ******** Interface ********** */

    void bleHandlerInterfaceWarningErrorWriteCommandExecuted(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, boolean result);

    void bleHandlerInterfaceModeWriteCommandExecuted(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, boolean result);

    void bleHandlerInterfaceDigitalOutputName(@NonNull String address, @NonNull LAConstants.DIGITAL_OUTPUT digitalOutput, String name);

    void bleHandlerInterfaceDigitalOutputModeWriteCommandExecuted(@NonNull String address, @NonNull LAConstants.DIGITAL_OUTPUT digitalOutput, boolean result);

    void bleHandlerInterfaceDigitalOutputMode(@NonNull String address, @NonNull LAConstants.DIGITAL_OUTPUT digitalOutput, @NonNull BitObject mode, @NonNull BitObject selectedBit);

    void bleHandlerInterfaceDigitalOutputAvailMode(@NonNull String address, @NonNull LAConstants.DIGITAL_OUTPUT digitalOutput, @NonNull List<BitObject> value);

    void bleHandlerInterfaceMode(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, @NonNull BitObject mode);

    void bleHandlerInterfaceDeviceAddress(@NonNull String address, int value);

    void bleHandlerInterfaceActiveDeviceAddressWriteCommandExecuted(@NonNull String address, boolean result);

    void bleHandlerInterfaceDigitalOutputHMGValue(@NonNull String address, @NonNull LAConstants.DIGITAL_OUTPUT digitalOutput, @NonNull BitObject result);

    void bleHandlerInterfaceDigitalOutputHMGValueWriteCommandExecuted(@NonNull String address, @NonNull LAConstants.DIGITAL_OUTPUT digitalOutput, boolean result);

    void bleHandlerInterfaceDigitalOutputAvailHMG(@NonNull String address, @NonNull List<BitObject> value);

    /**
     * Modes and their parameters arrive as two separate BitObject lists in one call.
     */
    void bleHandlerAvailInterfaceModes(@NonNull String address, @NonNull List<BitObject> value, @NonNull List<BitObject> parameter);

    void bleHandlerInterfaceDigitalOutputMinSpanWriteCommandExecuted(@NonNull String address, boolean result);

    void bleHandlerInterfaceDigitalOutputMinSpan(@NonNull String address, Integer value);

    void bleHandlerInterfaceName(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, String name);

    void bleHandlerInterfaceBaudrateWriteCommandExecuted(@NonNull String address, boolean result);

    void bleHandlerInterfaceBaudrate(@NonNull String address, int value);

    void bleHandlerInterfaceParameter(@NonNull String address, @NonNull byte[] value);

    void bleHandlerInterfaceFixValueTestWriteCommandExecuted(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, boolean result);

    void bleHandlerInterfaceMeasurementRangeWriteCommandExecuted(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, boolean result);

    void bleHandlerInterfaceMeasurementVariablesWriteCommandExecuted(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, boolean result);

    void bleHandlerInterfaceCoefficientsAndParametersWriteCommandExecuted(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, boolean result);

    /**
     * Warning and error modes come as BitObject pairs, followed by three LAParameterFloat values:
     * warning, error and out-of-temperature-range.
     */
    void bleHandlerInterfaceWarningError(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, @NonNull BitObject warningMode, @NonNull BitObject errorMode, @NonNull LAParameterFloat warningValue, @NonNull LAParameterFloat errorValue, @NonNull LAParameterFloat outOfTemperatureRangeValue);

    void bleHandlerInterfaceFixValueTest(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, @NonNull LAParameterFloat fixValue);

    void bleHandlerInterfaceCurrentMG(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, @NonNull byte[] value);

    void bleHandlerInterfaceCoefficientsAndParameters(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, @NonNull LAParameterFloat coefficient, @NonNull LAParameterFloat parameter, @NonNull LAParameterFloat parameter2);

    void bleHandlerAvailInterfaces(@NonNull String address, @NonNull byte[] value);

    void bleHandlerInterfaceAvailMeasurementVariables(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, @NonNull byte[] value);

    void bleHandlerInterfaceMeasurementUnit(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, BitObject unit);

    void bleHandlerInterfacePowerCurrentValue(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, @NonNull LAParameterFloat power, @NonNull LAParameterFloat current);

    void bleHandlerInterfaceMeasurementRange(@NonNull String address, @NonNull LAConstants.INTERFACE anInterface, float min, float max, float value);

    void bleHandlerNewOperatorLevelPasswordWriteCommandExecuted(@NonNull String address, boolean result);

    /**
     * Unlike the write callbacks, this carries no boolean result; the call itself is the event.
     */
    void bleHandlerOperatorLevelWriteException(@NonNull String address);

    void bleHandlerOperatorLevelRead(@NonNull String address, @NonNull OperatorLevel operatorLevel);

    void bleHandlerProductionDataASCII(@NonNull String address, int dataField, @NonNull String text);

    void bleHandlerAvailRegisterParams(@NonNull String address, @NonNull byte[] value);

    /**
     * Float and int register parameters come through separate methods, each with the parameter
     * index and a readOnly flag.
     */
    void bleHandlerRegParamFloatValue(@NonNull String address, int index, @NonNull LAParameterFloat parameterFloat, boolean readOnly);

    void bleHandlerRegParamIntValue(@NonNull String address, int index, @NonNull LAParameterInt parameterInt, boolean readOnly);

    void bleHandlerRegParamDescription(@NonNull String address, int index, @NonNull String description);

    /**
     * Takes no address, so the version numbers are not tied to any one sensor.
     */
    void bleHandlerBTStackVersionNumber(int revisionMajor, int revisionMinor, int buildNumber);
}
