/*
 * Holds the fixed values the app shares: preference and Intent extra keys, activity result codes,
 * feature switches, Bluetooth timing, and a table of Modbus register numbers with their lengths.
 * Static lookups turn a SENSOR into yes/no capability answers, and turn a register parameter
 * number plus a SENSOR into the lowest OperatorLevel allowed to write it, picked by index from
 * orderedOperatorLevels. The int, float, boolean, byte and String fields are compile-time
 * constants that javac copies into callers, so changing one means rebuilding those callers. The
 * arrays and tables are real objects built when LAConstants initializes, and building them calls
 * HDMmobileApp.getContext(), so that call must already work by then; the nested enums initialize
 * separately on first use.
 */
package ch.hamilton.arcair;

import android.util.Log;

public final class LAConstants {
	//Stored values
    public static final String PreferencesName 									= "ch.hamilton.arcair.preferences";
    public static final String StoredLastReportNumberKey 						= "ch.hamilton.arcair.lastReportNumber";				//stored int
    public static final String StoredOperatorLevelCodeKey 						= "ch.hamilton.arcair.storedOperatorLevelCodeKey";		//stored byte[]
    public static final String StoredOperatorLevelPasswordKey 					= "ch.hamilton.arcair.storedOperatorLevelPasswordKey";	//stored String
    public static final String StoredGMPModeActivatedKey 						= "ch.hamilton.arcair.gmpModeActivated";				//stored BOOL
    public static final String StoredHideUnassignedSensorsKey 					= "ch.hamilton.arcair.hideUnassignedSensors";			//stored BOOL
    public static final String StoredHideOfflineSensorsKey 						= "ch.hamilton.arcair.hideOfflineSensors";				//stored BOOL
    public static final String SELECTED_GMP_USER_KEY 							= "ch.hamilton.arcair.selectedGMPUserKey";				//stored String

    // intent keys
    public static final String SELECTED_LAPROCESS_DETAIL_KEY 					= "ch.hamilton.arcair.selectedLAProcessDetail";			//intent LAProcessDetailVC
    public static final String SELECTED_LAPROCESS_DATA_KEY 						= "ch.hamilton.arcair.selectedLAProcessData";			//intent LAProcessDataVC and GMPLAProcessDataVC
    public static final String SELECTED_DEVICE_ADDRESS_KEY 						= "ch.hamilton.arcair.selectedDeviceAddressKey"; 		//intent SensorMenuActivity
    public static final String SELECTED_LAPROCESS_KEY 							= "ch.hamilton.arcair.selectedLAProcessKey";			//intent LAProcessVC
    public static final String SELECTED_INTERFACE_KEY 							= "ch.hamilton.arcair.selectedInterfaceKey";			//intent Interface
    public static final String SELECTED_INTERFACE_EVENT_KEY 					= "ch.hamilton.arcair.selectedInterfaceEventKey";		//intent Interface
    public static final String SELECTED_INTERFACE_CURRENT_OUTPUT_KEY 			= "ch.hamilton.arcair.selectedInterfaceCurrentOutputKey";	//intent Interface
    public static final String SELECTED_DIGITAL_OUTPUT_KEY 						= "ch.hamilton.arcair.selectedDigitalOutputKey";		//intent Interface
    public static final String SELECTED_CALIBRATION_POINT_KEY 					= "ch.hamilton.arcair.selectedCalibrationPointKey";		//intent Calibration
    public static final String SELECTED_HMG_KEY 								= "ch.hamilton.arcair.selectedHMGKey";					//intent Calibration or Interface
    public static final String SELECTED_REDUCED_MEASUREMENT_TEMPERATURE_KEY 	= "ch.hamilton.arcair.selectedReducedMeasurementTemperature";	//intent SelectedReducedMeasurementTemperatureActivity
    public static final String SELECTED_REG_PARAM_KEY 							= "ch.hamilton.arcair.selectedRegParamKey";				//intent RegisterParamActivity
    /**
     * Their comments mark these two keys as internal to the calibration and operator-level flows,
     * not preference keys. Like every other key here they match only by their exact text.
     */
    public static final String FirstSelectedCalibrationPointKey 				= "ch.hamilton.arcair.firstSelectedCalibrationPointKey";//internal calibration
    public static final String OperatorLevelRequiredKey 						= "ch.hamilton.arcair.operatorLevelRequiredKey";		//internal itn for operator level userReq
    public static final String TITLE_KEY 										= "ch.hamilton.arcair.titleKey";
    /**
     * One key carries a single String and the next a String[] under a different name, so a
     * receiver reads each one with the getter for its own type.
     */
    public static final String CURRENT_VALUE_STRING 							= "ch.hamilton.arcair.currentValueString";				//internal stored String for targetVC
    public static final String CURRENT_VALUE_STRING_ARRAY 						= "ch.hamilton.arcair.currentValueStringArray"; 		//internal stored String[] for targetVC
    public static final String PREVIOUS_INTERFACE_MODE_KEY 						= "ch.hamilton.arcair.previousInterfaceMode";			//internal stored previous interface mode
    public static final String SELECTED_CP1LOT_NUMBER_KEY 						= "";
    public static final String SELECTED_CP2LOT_NUMBER_KEY 						= "";
    public static final String COMMUNICATION_VALIDATION_VALUES_KEY 				= "ch.hamilton.arcair.communicationValidationValue";	//internal communication validation
    public static final String VERIFICATION_VALUES_KEY 							= "ch.hamilton.arcair.verificationValue";				//internal verification
    
    
    //Activity results

    public static final int ACTIVITY_RESULT_CODE_GO_TO_SENSOR_CALIBRATION_ACTIVITY 		= 1;
    /**
     * Result codes run from 1 to 5 and the request code is 6, so no two share a number and one
     * switch can tell them apart. Starting at 1 keeps them clear of Android's RESULT_CANCELED (0)
     * and RESULT_OK (-1), which an activity result can also carry. A new code should take 7 or
     * higher to stay distinct.
     */
    public static final int ACTIVITY_RESULT_CODE_GO_TO_SENSOR_STABILIZATION_ACTIVITY 	= 2;
    public static final int ACTIVITY_RESULT_CODE_GO_TO_CALIBRATION_ACTIVITY 			= 3;
    public static final int ACTIVITY_RESULT_CODE_LEAVE_COMMUNICATION_VALIDATION 		= 4;
    public static final int ACTIVITY_RESULT_CODE_LEAVE_VERIFICATION 					= 5;
    public static final int ACTIVITY_REQUEST_CODE_WENT_TO_TRANSFER_MODE 				= 6;

    // Restore factory settings recall codes
    public static final int RESTORE_FACTORY_SETTINGS_RECALL_CODE_MB_ODO 				= 732255;
    /**
     * 732255 is larger than 65535, so sending it takes more than one 16-bit Modbus register, while
     * 911 fits in one. Both are plain int literals and are not derived from any other constant
     * here.
     */
    public static final int RESTORE_FACTORY_SETTINGS_RECALL_CODE_OTHER 					= 911;

    
    //Defaults
    public static final float default_timeInterval 			= 60;
    public static final boolean default_autoscale 			= true;
    /**
     * With start 0 and length 1.0, the HMG1 and HMG6 default ranges each end at 0 + 1.0 = 1.0.
     * Beside them are a start-since-now of 0 and a time interval of 60, in whatever unit the code
     * that reads them applies.
     */
    public static final float default_HMG1_Start 			= 0;
    public static final float default_HMG1_Length 			= 1.0f;
    public static final float default_HMG6_Start 			= 0;
    public static final float default_HMG6_Length 			= 1.0f;
    public static final float default_timeStartSinceNow 	= 0;

    
    //Constants for using the showing and hiding of features dynamically
    public static final boolean showTurnUnsuccessfulTasksOffOptionInDebugModeInAlertViews 	= false;
    public static final boolean showImportExportConfiguration 								= false;

    //GMP Mode
    public static final boolean showVerification 									= true;
    /**
     * Every GMP-mode switch is true, so each feature stays on wherever code checks its switch. The
     * same recompilation rule applies as for the switches above.
     */
    public static final boolean showCommunicationValidation 						= true;
    public static final boolean showReducedMeasurementTemperature 					= true;
    public static final boolean showRestoreFactorySettings 							= true;
    public static final boolean showCIPCorrection 									= true;
    public static final boolean showHideUnassignedSensorsOption 					= true;
    public static final boolean showHideOfflineSensorsOption 						= true;
    public static final boolean showConfigurationReport 							= true;
    public static final boolean showChangePassword 									= true;
    public static final boolean showTransferMode 									= true;
    public static final boolean showCalibrationWONumber 							= true;
    public static final boolean showAdvancedSensorConfiguration 					= true;
	
	
    //Bluetooth
    // Arc-S
    public static final boolean nativeBLEConnectTimeoutBool 						= false;
    /**
     * The native group pairs a timeout of 3 with 3 attempts, under a timeout flag that is false
     * here. Where a timeout does apply, three full timeouts add up to 3 × 3 = 9 units before the
     * last attempt ends.
     */
    public static final float nativeBLEConnectTimeout 								= 3;
    public static final int nativeBLEConnectAttempts 								= 3;
    // Bluestack
    public static final boolean btStackReuseServicesAndCharacteristics 				= false;
    public static final boolean btStackStrictMode 									= true;
    public static final boolean btStackConnectTimeoutBool 							= true;
    public static final float btStackConnectTimeout	 								= 3;
    public static final int btStackConnectAttempts 									= 3;
    // Universal
    public static final float bluetoothInitTimeout 									= 2;	//additional timeout after bluetooth adapter or bluestack is initiated
	//--- Notifications ---
	// With peer-to-peer it is not possible to subscribe to notifications. Instead, a value is read in a specific time interval.
	public static final float hamiltonSensors_PeerToPeerValueRefreshInterval 		= 3;
	public static final float hamiltonSensors_StopBLETimeout 						= 3;	//timeout between disconnecting and turning bluetooth off
	/**
	 * "1800" and "1801" are the short 16-bit Bluetooth assigned numbers for the Generic Access and
	 * Generic Attribute services, not full 128-bit UUID strings. java.util.UUID.fromString cannot
	 * parse them until they are expanded onto the Bluetooth base UUID.
	 */
	public static final String hamiltonSensors_GenericAccess_ServiceUUID 			= "1800";
	public static final String hamiltonSensors_Advertiser_CharacteristicUUID 		= "";
	public static final String hamiltonSensors_DeviceName_CharacteristicUUID 		= "";
	public static final String hamiltonSensors_Appearance_CharacteristicUUID 		= "";
	
	public static final String hamiltonSensors_GATT_ServiceUUID 					= "1801";
	
	public static final String hamiltonSensors_DeviceInfo_ServiceUUID 				= "";
	public static final String hamiltonSensors_ModelNr_CharacteristicUUID 			= "";
	public static final String hamiltonSensors_Manufacturer_CharacteristicUUID 		= "";
	
	public static final String hamiltonSensors_SensorService_ServiceUUID 			= "";
	public static final String hamiltonSensors_TXChannel_CharacteristicUUID 		= "";
	public static final String hamiltonSensors_RXChannel_CharacteristicUUID 		= "";
	public static final String hamiltonSensors_Parameters_CharacteristicUUID 		= "";
	
	// Modbus RS 485 ---
	public static final byte hamiltonSensors_FunctionCode_Read 						= 0x00;
	public static final byte hamiltonSensors_FunctionCode_ReadException 			= (byte) 0x20;
	public static final byte hamiltonSensors_FunctionCode_Write 					= 0x10;
	public static final byte hamiltonSensors_FunctionCode_WriteException 			= (byte) 0x30;
	public static final byte hamiltonSensors_FunctionCode_ReadProductionData 		= 0x50;
	public static final byte hamiltonSensors_CommandCode_ProductionData 			= 0x6A;
	public static final byte hamiltonSensors_Modbus_ExceptionCode_SensorLocked 		= 0x06;
	
	//--- Information ---
	public static final int hamiltonSensors_Modbus_ProductionDataOffset 			= 0x10000;
	/**
	 * These limits are in the same unit as the block lengths below: 16 for any string and 8 for
	 * firmware versions. The fixed text blocks further down, such as names and serial numbers, are
	 * 8, half the string maximum.
	 */
	public static final int hamiltonSensors_Modbus_MaxString_Length 				= 16;
	public static final int hamiltonSensors_Modbus_FirmwareVersionLength 			= 8;
	
	/**
	 * These three register numbers are written in decimal while the rest are in hex: 1031 = 0x407,
	 * 1063 = 0x427 and 1127 = 0x467, so they lie 0x20 and then 0x40 apart. Convert them to hex
	 * before comparing them with the addresses below.
	 */
	public final static int hamiltonSensors_Modbus_UserendFirmwareVersionRegister 										= 1031;
	/**
	 * The Serail spelling is the identifier callers use, so renaming it means updating every
	 * reference. Its length of 8 matches the other serial number lengths.
	 */
	public final static int hamiltonSensors_Modbus_UserendSerailNumberLength 											= 8;
	public final static int hamiltonSensors_Modbus_UserendSerialNumberRegister 											= 1063;
	public static final int hamiltonSensors_Modbus_FrontendSerialNumberLength 											= 8;
	public static final int hamiltonSensors_Modbus_FrontendSerialNumberRegister 											= 1127;
	public static final int hamiltonSensors_Modbus_SensorCapQualityLength 												= 2;
	public static final int hamiltonSensors_Modbus_SensorCapQualityRegister 											= 0x155F;
	public static final int hamiltonSensors_Modbus_PartNumberLength 													= 8;
	/**
	 * Part number, product name and work order form a run without gaps: 0x04FF + 8 = 0x0507 and
	 * 0x0507 + 8 = 0x050F, each block 8 long. Serial number, sensor type and sensor ID sit at
	 * 0x051F, 0x0537 and 0x054F, each 0x18 apart.
	 */
	public static final int hamiltonSensors_Modbus_PartNumberRegister 													= 0x04FF;
	public static final int hamiltonSensors_Modbus_SerialNumberLength 													= 8;
	public static final int hamiltonSensors_Modbus_SerialNumberRegister 												= 0x051F;
	public static final int hamiltonSensors_Modbus_SensorTypeLength 													= 8;
	public static final int hamiltonSensors_Modbus_SensorTypeRegister 													= 0x0537;
	public static final int hamiltonSensors_Modbus_WorkorderNumberLength 												= 8;
	public static final int hamiltonSensors_Modbus_WorkorderNumberRegister 												= 0x050F;
	public static final int hamiltonSensors_Modbus_SensorIDLength 														= 8;
	public static final int hamiltonSensors_Modbus_SensorIDRegister 													= 0x054F;
	public static final int hamiltonSensors_Modbus_ProductNameLength 													= 8;
	public static final int hamiltonSensors_Modbus_ProductNameRegister 													= 0x0507;
	public static final int hamiltonSensors_Modbus_OperatingHoursLength 												= 6;
	/**
	 * Operating hours, power watchdog, SIPCIP and autoclavings sit back to back: 0x1243 + 6 =
	 * 0x1249, 0x1249 + 6 = 0x124F and 0x124F + 4 = 0x1253. Changing one of those lengths without
	 * moving the next address would make the two blocks overlap or leave a gap between them.
	 */
	public static final int hamiltonSensors_Modbus_OperatingHoursRegister 												= 0x1243;
	public static final int hamiltonSensors_Modbus_OperatingTemperatureRangeLength 										= 4;
	/**
	 * The operating, measurement and calibration temperature ranges are consecutive blocks of 4:
	 * 0x11FF + 4 = 0x1203 and 0x1203 + 4 = 0x1207. The reduced measurement temperature status at
	 * 0x120F leaves a gap of 4 after 0x1207 + 4 = 0x120B.
	 */
	public static final int hamiltonSensors_Modbus_OperatingTemperatureRangeRegister 									= 0x11FF;
	public static final int hamiltonSensors_Modbus_CalibrationTemperatureRangeLength 									= 4;
	public static final int hamiltonSensors_Modbus_CalibrationTemperatureRangeRegister 									= 0x1207;
	public static final int hamiltonSensors_Modbus_MeasurementTemperatureRangeLength 									= 4;
	public static final int hamiltonSensors_Modbus_MeasurementTemperatureRangeRegister 									= 0x1203;
	public static final int hamiltonSensors_Modbus_Status_ReducedMeasurementTemperatureLength 							= 4;
	public static final int hamiltonSensors_Modbus_Status_ReducedMeasurementTemperatureRegister 						= 0x120F;
	public static final int hamiltonSensors_Modbus_PowerWatchdogLength 													= 6;
	public static final int hamiltonSensors_Modbus_PowerWatchdogRegister 												= 0x1249;
	public static final int hamiltonSensors_Modbus_AutoclavingsValueLength 												= 2;
	public static final int hamiltonSensors_Modbus_AutoclavingsValueRegister 											= 0x1253;
	public static final int hamiltonSensors_Modbus_CIPProcessLength 													= 8;
	/**
	 * The SIP block ends where the CIP block starts: 0x137B + 8 = 0x1383, both blocks 8 long, even
	 * though CIP is listed first.
	 */
	public static final int hamiltonSensors_Modbus_CIPProcessRegister 													= 0x1383;
	public static final int hamiltonSensors_Modbus_SIPProcessLength 													= 8;
	public static final int hamiltonSensors_Modbus_SIPProcessRegister 													= 0x137B;
	public static final int hamiltonSensors_Modbus_SIPCIPLength 														= 4;
	public static final int hamiltonSensors_Modbus_SIPCIPRegister 														= 0x124F;
	public static final int hamiltonSensors_Modbus_OperatorLevelLength 													= 4;
	public static final int hamiltonSensors_Modbus_OperatorLevelRegister 												= 0x10BF;
	/**
	 * 0x10BF + 4 = 0x10C3. The added 4 is the same number as the operator level length just above,
	 * so this register begins where a block of that length starting at 0x10BF ends.
	 */
	public static final int hamiltonSensors_Modbus_OperatorLevelChangePasswordRegister 									= 0x10BF + 4;	//OL1: 1,1,_,_; OL2: 2,2,_,_; OL3: 3,3,_,_; OL4: 4,4,_,_; OL5: 5,5,_,_
	public static final int hamiltonSensors_Modbus_CurrentlyActiveWarningsLength 										= 8;
	/**
	 * Warnings and errors are each 8 long and sit 0x40 apart, at 0x127F and 0x12BF.
	 */
	public static final int hamiltonSensors_Modbus_CurrentlyActiveWarningsRegister 										= 0x127F;
	public static final int hamiltonSensors_Modbus_CurrentlyActiveErrorsLength 											= 8;
	public static final int hamiltonSensors_Modbus_CurrentlyActiveErrorsRegister 										= 0x12BF;
	/**
	 * The default wait of 0.06 between a write and the next read rises to 0.2 after a calibration
	 * command, about 3.3 times as long, and the matching wait after restoring factory settings is
	 * 5.
	 */
	public static final float hamiltonSensors_Modbus_DefaultWaitAfterWritingBeforeReading 								= 0.06f;
	public static final float hamiltonSensors_Modbus_WaitAfterWritingCalibrationCommandBeforeReading 					= 0.2f;
	
	//Calibration 1
	public static final int hamiltonSensors_Modbus_Calibration1_AvailCIPCorrectionModesLength 							= 2;
	/**
	 * The five Calibration 1 CIP blocks chain without gaps in address order. Mode 0x15DB + 2 =
	 * 0x15DD (available modes), + 2 = 0x15DF (value), + 4 = 0x15E3 (cycles since last
	 * calibration), + 4 = 0x15E7 (accumulated corrections).
	 */
	public static final int hamiltonSensors_Modbus_Calibration1_AvailCIPCorrectionModesRegister 						= 0x15DD;
	public static final int hamiltonSensors_Modbus_Calibration1_CIPAccumulatedCorrectionsLength 						= 4;
	public static final int hamiltonSensors_Modbus_Calibration1_CIPAccumulatedCorrectionsRegister 						= 0x15E7;
	public static final int hamiltonSensors_Modbus_Calibration1_CIPCorrectionModeLength 					= 2;
	public static final int hamiltonSensors_Modbus_Calibration1_CIPCorrectionModeRegister 				= 0x15DB;
	public static final int hamiltonSensors_Modbus_Calibration1_CIPCorrectionValueLength 				= 4;
	public static final int hamiltonSensors_Modbus_Calibration1_CIPCorrectionValueRegister 				= 0x15DF;
	public static final int hamiltonSensors_Modbus_Calibration1_CIPCyclesSinceLastCaliLength 			= 4;
	public static final int hamiltonSensors_Modbus_Calibration1_CIPCyclesSinceLastCaliRegister 	= 0x15E3;
	
	//Standard sets
	public static final int hamiltonSensors_Modbus_Standard_TS1MaxStandards 											= 12;
	public static final int hamiltonSensors_Modbus_StandardSet_CurrentNameManufacturerLength 							= 8;
	public static final int hamiltonSensors_Modbus_StandardSet_CurrentNameManufacturerRegister 							= 0x251F;
	public static final int hamiltonSensors_Modbus_StandardSet_AvailStandardSetsLength 									= 2;
	/**
	 * The available sets block at 0x24FF is 2 long, and the TS1 selected set register follows at
	 * 0x24FF + 2 = 0x2501. The TS2 selected set register lies elsewhere, at 0x281D.
	 */
	public static final int hamiltonSensors_Modbus_StandardSet_AvailStandardSetsRegister 								= 0x24FF;
	public static final int hamiltonSensors_Modbus_StandardSet_TS1SelectedStandardSetLength 							= 2;
	public static final int hamiltonSensors_Modbus_StandardSet_TS1SelectedStandardSetRegister 							= 0x2501;
	public static final int hamiltonSensors_Modbus_StandardSet_TS2SelectedStandardSetLength 							= 2;
	public static final int hamiltonSensors_Modbus_StandardSet_TS2SelectedStandardSetRegister 							= 0x281D;
	/**
	 * Within each TS1 standard, the parameters block starts 8 after the nominal value and
	 * tolerance block (0x2547 − 0x253F = 8, that block's length) and is itself 8 long, so the two
	 * exactly fill the 0x10 stride. Stepping the base by 0x10 for standards 0 to 11 reaches at
	 * most 0x253F + 11 × 0x10 = 0x25EF.
	 */
	public static final int hamiltonSensors_Modbus_Standard_TS1NominalValueAndTolerance_BaseRegister 					= 0x253F;
	public static final int hamiltonSensors_Modbus_Standard_TS1NominalValueAndTolerance_Offset 							= 0x10;
	public static final int hamiltonSensors_Modbus_Standard_TS1NominalValueAndToleranceLength 							= 8;
	public static final int hamiltonSensors_Modbus_Standard_TS1Parameters_BaseRegister 									= 0x2547;
	public static final int hamiltonSensors_Modbus_Standard_TS1Parameters_Offset 										= 0x10;
	public static final int hamiltonSensors_Modbus_Standard_TS1ParametersLength 										= 8;
	public static final int hamiltonSensors_Modbus_Standard_TS1UserSelectionLength 										= 2;
	/**
	 * The TS1 user selection at 0x2539 is 2 long and ends at 0x253B, four short of the first
	 * standard block at 0x253F.
	 */
	public static final int hamiltonSensors_Modbus_Standard_TS1UserSelectionRegister 									= 0x2539;
	public static final int hamiltonSensors_Modbus_Standard_TS2MaxStandardSets 											= 6;
	public static final int hamiltonSensors_Modbus_Standard_TS2MaxStandards 											= 32;
	/**
	 * TS2 repeats the TS1 layout with a wider stride. Parameters sit at 0x9797 = 0x978F + 8 and
	 * each block is 8 long, but standards step by 0x20, so 16 of each step are not covered by
	 * these two blocks. For 32 standards, the last nominal value block starts at 0x978F + 31 ×
	 * 0x20 = 0x9B6F.
	 */
	public static final int hamiltonSensors_Modbus_Standard_TS2NominalValueAndTolerance_BaseRegister 					= 0x978F;
	public static final int hamiltonSensors_Modbus_Standard_TS2NominalValueAndTolerance_Offset 							= 0x20;
	public static final int hamiltonSensors_Modbus_Standard_TS2NominalValueAndToleranceLength 							= 8;
	public static final int hamiltonSensors_Modbus_Standard_TS2Parameters_BaseRegister 									= 0x9797;
	public static final int hamiltonSensors_Modbus_Standard_TS2Parameters_Offset 										= 0x20;
	public static final int hamiltonSensors_Modbus_Standard_TS2ParametersLength 										= 8;
	/**
	 * TS2 user selection entries are 4 long with a stride of 0x0C. For 6 standard sets, the last
	 * one starts at 0x9707 + 5 × 0x0C = 0x9743.
	 */
	public static final int hamiltonSensors_Modbus_Standard_TS2UserSelection_BaseRegister 								= 0x9707;
	public static final int hamiltonSensors_Modbus_Standard_TS2UserSelection_Offset 									= 0x0C;
	public static final int hamiltonSensors_Modbus_Standard_TS2UserSelectionLength 										= 4;

	// --- System ---
	public static final int hamiltonSensors_Modbus_System_RestoreFactorySettingsRegister 								= 0x1FFF;
	public static final int hamiltonSensors_Modbus_System_RestoreFactorySettingsLength									= 0x02;
	
	// Wait after restoring factory settings command
	public static final float hamiltonSensors_Modbus_System_WaitAfterWritingRestoreFactorySettingsBeforeReading 	= 5f;

	// --- Interface ---
	public static final int hamiltonSensors_Modbus_MB_ODO_MeasurementValueValueReadLength							= 6;

	/**
	 * Active baudrate and active device address are each 2 long. The device address register 0xFFF
	 * is 0x0FFF written without its leading zero, 6 below 0x1005.
	 */
	public static final int hamiltonSensors_Modbus_Interface_ActiveBaudrateRegister 													= 0x1005;
	public static final int hamiltonSensors_Modbus_Interface_ActiveBaudrateLength 														= 2;
	public static final int hamiltonSensors_Modbus_Interface_ActiveDeviceAddressRegister 												= 0xFFF;
	public static final int hamiltonSensors_Modbus_Interface_ActiveDeviceAddressLength 													= 2;
	/**
	 * The available HMG register (0x10FB) and the minimum span register (0x10FD) are consecutive
	 * 2-long blocks whose names carry no output number, unlike the per-output groups that follow.
	 */
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput_AvailHMG_Register 											= 0x10FB;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput_AvailHMG_Length 												= 2;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutputMinSpan_Active_Register 										= 0x10FD;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutputMinSpan_Active_Length 										= 2;
	/**
	 * Digital output 1 blocks run back to back: active 0x116F (4), available mode 0x1173 (2),
	 * assigned HMG 0x1175 (2) and name 0x1177 (8), since 0x116F + 4 = 0x1173, + 2 = 0x1175 and + 2
	 * = 0x1177.
	 */
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput1_AvailMode_Register 											= 0x1173;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput1_AvailMode_Length 											= 2;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput1_Active_Register 												= 0x116F;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput1_Active_Length 												= 4;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput1_AssignedHMG_Register 										= 0x1175;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput1_AssignedHMG_Length 											= 2;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput1_Name_Register 												= 0x1177;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput1_Name_Length 													= 8;
	/**
	 * Every digital output 2 register is its output 1 counterpart plus 0x80, with the same
	 * lengths; for example, available mode 0x1173 + 0x80 = 0x11F3 and name 0x1177 + 0x80 = 0x11F7.
	 */
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput2_AvailMode_Register 											= 0x11F3;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput2_AvailMode_Length 											= 2;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput2_Active_Register 												= 0x11EF;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput2_Active_Length 												= 4;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput2_AssignedHMG_Register 										= 0x11F5;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput2_AssignedHMG_Length 											= 2;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput2_Name_Register 												= 0x11F7;
	public static final int hamiltonSensors_Modbus_Interface_DigitalOutput2_Name_Length 													= 8;
	/**
	 * The Interface 1 name block 0x10FF (8) ends at 0x1107, where mode (2) begins. Available HMG
	 * follows at 0x1109 and current MG at 0x110B, each 2 long.
	 */
	public static final int hamiltonSensors_Modbus_Interface1_AvailHMGRegister 															= 0x1109;
	public static final int hamiltonSensors_Modbus_Interface1_AvailHMGLength 															= 2;	//HMG1 and HMG6 allowed
	public static final int hamiltonSensors_Modbus_Interface1_ModeRegister 																= 0x1107;
	public static final int hamiltonSensors_Modbus_Interface1_ModeLength 																= 2;
	public static final int hamiltonSensors_Modbus_Interface1_NameRegister 																= 0x10FF;
	public static final int hamiltonSensors_Modbus_Interface1_NameLength 																= 8;
	/**
	 * Unit 0x1117 (2), range 0x1119 (6), fix value test 0x111F (2) and warning/error 0x1121 (8)
	 * are contiguous as well: 0x1117 + 2 = 0x1119, 0x1119 + 6 = 0x111F and 0x111F + 2 = 0x1121.
	 */
	public static final int hamiltonSensors_Modbus_Interface1_MeasurementUnitRegister 													= 0x1117;
	public static final int hamiltonSensors_Modbus_Interface1_MeasurementUnitLength 														= 2;
	public static final int hamiltonSensors_Modbus_Interface1_MeasurementRangeRegister 													= 0x1119;
	public static final int hamiltonSensors_Modbus_Interface1_MeasurementRangeLength 													= 6;	//first 4, byte1 and 2 higher limit, byte 3 exponent, byte4 mantissa, last two byte lower limit
	public static final int hamiltonSensors_Modbus_Interface1_FixValueTestRegister 														= 0x111F;
	public static final int hamiltonSensors_Modbus_Interface1_FixValueTestLength 														= 2;
	public static final int hamiltonSensors_Modbus_Interface1_WarningErrorRegister 														= 0x1121;
	public static final int hamiltonSensors_Modbus_Interface1_WarningErrorLength 														= 8;
	public static final int hamiltonSensors_Modbus_Interface1_CurrentMGRegister 															= 0x110B; //between 2 and 6 or MB_ODO, depending on selected HMG Modus 2,6,7
	public static final int hamiltonSensors_Modbus_Interface1_CurrentMGLength 															= 2;			//2, 6 or MB_ODO, depending on HMG Mode
	public static final int hamiltonSensors_Modbus_Interface1_PowerCurrentValueRegister 												= 0x113D;
	public static final int hamiltonSensors_Modbus_Interface1_PowerCurrentValueLength 													= 4;	//current of HMG1
	/**
	 * The three ECS blocks chain as 0x112D + 6 = 0x1133 and 0x1133 + 2 = 0x1135. Interface 2 has
	 * no ECS constants, so ECS registers are defined here for interface 1 only.
	 */
	public static final int hamiltonSensors_Modbus_Interface1_ECS_MeasurementParamCoeffRegister 										= 0x112D;
	public static final int hamiltonSensors_Modbus_Interface1_ECS_MeasurementParamCoeffLength 											= 6;	//only exists in MB_ODO, 2 bytes per Coefficient 0x0, 0x1, 0x2, 0x3
	public static final int hamiltonSensors_Modbus_Interface1_ECS_FixValueTestRegister 													= 0x1133;
	public static final int hamiltonSensors_Modbus_Interface1_ECS_FixValueTestLength 													= 2;	//only exists in MB_ODO, ECS Fix Attribute
	public static final int hamiltonSensors_Modbus_Interface1_ECS_WarningErrorRegister 													= 0x1135;
	public static final int hamiltonSensors_Modbus_Interface1_ECS_WarningErrorLength 													= 8;	//only exists in MB_ODO, 4 groups of each two bytes ECS coefficient error
	/**
	 * Each Interface 2 register listed is its interface 1 counterpart plus 0x80, with matching
	 * lengths. For example, mode 0x1107 + 0x80 = 0x1187 and power current 0x113D + 0x80 = 0x11BD.
	 */
	public static final int hamiltonSensors_Modbus_Interface2_AvailHMGRegister 															= 0x1189;
	public static final int hamiltonSensors_Modbus_Interface2_AvailHMGLength 															= 2;	//HMG1 and HMG6 allowed
	public static final int hamiltonSensors_Modbus_Interface2_ModeRegister 																= 0x1187;
	public static final int hamiltonSensors_Modbus_Interface2_ModeLength 																= 2;
	public static final int hamiltonSensors_Modbus_Interface2_NameRegister 																= 0x117F;
	public static final int hamiltonSensors_Modbus_Interface2_NameLength 																= 8;
	public static final int hamiltonSensors_Modbus_Interface2_MeasurementUnitRegister 													= 0x1197;
	public static final int hamiltonSensors_Modbus_Interface2_MeasurementUnitLength 														= 2;
	public static final int hamiltonSensors_Modbus_Interface2_MeasurementRangeRegister 													= 0x1199;
	public static final int hamiltonSensors_Modbus_Interface2_MeasurementRangeLength 													= 6;	//first 4, byte1 and 2 higher limit, byte 3 exponent, byte4 mantissa, last two byte lower limit
	public static final int hamiltonSensors_Modbus_Interface2_FixValueTestRegister 														= 0x119F;
	public static final int hamiltonSensors_Modbus_Interface2_FixValueTestLength 														= 2;
	public static final int hamiltonSensors_Modbus_Interface2_WarningErrorRegister 														= 0x11A1;
	public static final int hamiltonSensors_Modbus_Interface2_WarningErrorLength 														= 8;
	public static final int hamiltonSensors_Modbus_Interface2_CurrentMGRegister 															= 0x118B; //between 2 and 6 or MB_ODO, depending on selected HMG Modus 2,6,7
	public static final int hamiltonSensors_Modbus_Interface2_CurrentMGLength 															= 2;			//2 or 6, depending on HMG Mode
	public static final int hamiltonSensors_Modbus_Interface2_PowerCurrentValueRegister 												= 0x11BD;
	public static final int hamiltonSensors_Modbus_Interface2_PowerCurrentValueLength 													= 4;
	/**
	 * Per its comment, this register at 0x100B carries the baudrate the mobile app uses, separate
	 * from the active baudrate at 0x1005.
	 */
	public static final int hamiltonSensors_Modbus_Interface_InterfaceParameterRegister 													= 0x100B;
	public static final int hamiltonSensors_Modbus_Interface_InterfaceParameterLength 													= 2; //Baudrate for MobileApp
	/**
	 * Available interfaces (0x10DF, 2) is followed directly by available interface modes (0x10E1,
	 * 8), since 0x10DF + 2 = 0x10E1.
	 */
	public static final int hamiltonSensors_Modbus_AvailInterfaceModesRegister 															= 0x10E1;
	public static final int hamiltonSensors_Modbus_AvailInterfaceModesLength 															= 8; //each byte is mode
	public static final int hamiltonSensors_Modbus_AvailInterfacesRegister 																= 0x10DF;
	public static final int hamiltonSensors_Modbus_AvailInterfacesLength 																= 2;
	public static final int hamiltonSensors_Modbus_AvailMeasurementValuesRegister 														= 0x07FF;
	public static final int hamiltonSensors_Modbus_AvailMeasurementValuesLength 														= 2;
	public static final int hamiltonSensors_Modbus_MeasuringPointRegister 																= 0x063F;
	public static final int hamiltonSensors_Modbus_MeasuringPointLength 																= 8;

	/** number of measurement value registers read */
	public static final int hamiltonSensors_Modbus_MeasurementValuesMaxCount 													= 25;
	
	/** number of HMG 6 measurement values */
	public static final int hamiltonSensors_Modbus_MeasurementValuesHMGMaxCount 												= 6;
	/**
	 * The HMG offset of 64 is twice the NMG offset of 32. If value n were placed at 0x081F + n ×
	 * 32, the 25th value (n = 24) would start at 0x081F + 768 = 0x0B1F.
	 */
	public static final int hamiltonSensors_Modbus_MeasurementValueNMGOffset 													= 32;
	public static final int hamiltonSensors_Modbus_MeasurementValueHMGOffset 													= 64;
	
	public static final int hamiltonSensors_Modbus_MeasurementValueBaseAddress 													= 0x081F;
	public static final int hamiltonSensors_Modbus_MeasurementValueAvailUnitsNMGLength											= 0;
	public static final int hamiltonSensors_Modbus_MeasurementValueAvailUnitsHMGLength											= 0x02;
	public static final int hamiltonSensors_Modbus_MeasurementValueDescriptionLength 											= 8;
	/**
	 * A generic measurement value reads 10 but writes only 2, and the MB_ODO read length defined
	 * with the interface constants is 6. A read and a write of the same value therefore cover
	 * different spans.
	 */
	public static final int hamiltonSensors_Modbus_MeasurementValueValueReadLength 												= 10;
	public static final int hamiltonSensors_Modbus_MeasurementValueValueWriteLength 											= 2;

	//RegisterParam
	public static final int hamiltonSensors_Modbus_RegisterParamBaseAddress 													= 0x0C1F;
	public static final int hamiltonSensors_Modbus_RegisterParamOffset 															= 0x20;
	public static final int hamiltonSensors_Modbus_RegisterParamDescriptionLength 												= 8;
	public static final int hamiltonSensors_Modbus_RegisterParamAvailUnitsLength 												= 2;
	public static final int hamiltonSensors_Modbus_RegisterParamValueReadLength 												= 8;
	public static final int hamiltonSensors_Modbus_RegisterParamValueWriteLength 												= 4;
	public static final int hamiltonSensors_Modbus_RegisterParamMaxCount 														= 16;
	
	// --- TS1 Calibration ---
	
	public static final int hamiltonSensors_Modbus_TS1AvailCalibrationPointsRegister 											= 0x13FF;
	public static final int hamiltonSensors_Modbus_TS1AvailCalibrationPointsLength 												= 2;		//possible points
	public static final int hamiltonSensors_Modbus_TS1AvailCaliParametersCoefficientsRegister 									= 0x1547;
	public static final int hamiltonSensors_Modbus_TS1AvailCaliParametersCoefficientsLength 									= 6; //points: not supported, cal. parameters(CP) 1, 2, 3
	/**
	 * TS1 point blocks repeat every 0x20 from CP1 to CP2 and every 0xA0 = 5 × 0x20 from CP1 to
	 * CP6. Commands are 0x1429, 0x1449 and 0x14C9; status 0x1425, 0x1445 and 0x14C5; parameter 1
	 * 0x142B, 0x144B and 0x14CB. Point n therefore sits at its CP1 address + (n − 1) × 0x20 for n
	 * = 1, 2 and 6.
	 */
	public static final int hamiltonSensors_Modbus_TS1CalibrationCommand_CP1Register 											= 0x1429;
	public static final int hamiltonSensors_Modbus_TS1CalibrationCommand_CP1Length 												= 2;
	public static final int hamiltonSensors_Modbus_TS1CalibrationCommand_CP2Register 											= 0x1449;
	public static final int hamiltonSensors_Modbus_TS1CalibrationCommand_CP2Length 												= 2;
	public static final int hamiltonSensors_Modbus_TS1CalibrationCommand_2_CP6Register 											= 0x14C9;
	public static final int hamiltonSensors_Modbus_TS1CalibrationCommand_2_CP6Length 											= 2;
	/**
	 * This second CP6 command register has no CP1 or CP2 counterpart. It ends where CP6 parameter
	 * 3 begins: 0x14DB + 2 = 0x14DD.
	 */
	public static final int hamiltonSensors_Modbus_TS1CalibrationCommand_1_CP6Register 											= 0x14DB;
	public static final int hamiltonSensors_Modbus_TS1CalibrationCommand_1_CP6Length 											= 2;
	/**
	 * 0x1425 + 6 = 0x142B, the parameter 1 address, so the CP1 command register 0x1429 falls
	 * inside the 6-long status span. The same holds for CP2 and CP6 at +0x20 and +0xA0.
	 */
	public static final int hamiltonSensors_Modbus_TS1CalibrationStatus_CP1Register 												= 0x1425;
	public static final int hamiltonSensors_Modbus_TS1CalibrationStatus_CP1Length 												= 6;	//cal. point, position value, calibration ended, return code
	public static final int hamiltonSensors_Modbus_TS1CalibrationStatus_CP2Register 												= 0x1445;
	public static final int hamiltonSensors_Modbus_TS1CalibrationStatus_CP2Length 												= 6;	//cal. point, position value, calibration ended, return code
	public static final int hamiltonSensors_Modbus_TS1CalibrationStatus_CP6Register 												= 0x14C5;
	public static final int hamiltonSensors_Modbus_TS1CalibrationStatus_CP6Length 												= 6;	//cal. point, position value, calibration ended, return code
	/**
	 * Active coefficients occupy 0x157F, 4 long, which its comment lists as coefficients 0 to 3.
	 */
	public static final int hamiltonSensors_Modbus_TS1CalibrationCoefficient_Active_Register 									= 0x157F;
	public static final int hamiltonSensors_Modbus_TS1CalibrationCoefficient_Active_Length 										= 4;	//0, 1, 2, 3
	/**
	 * Calibration data blocks are 8 long and 8 apart, so CPn starts at 0x158F + (n − 1) × 8: CP2
	 * at 0x1597 and CP6 at 0x158F + 40 = 0x15B7.
	 */
	public static final int hamiltonSensors_Modbus_TS1CalibrationData_CP1Register 												= 0x158F;
	public static final int hamiltonSensors_Modbus_TS1CalibrationData_CP1Length 												= 8;
	public static final int hamiltonSensors_Modbus_TS1CalibrationData_CP2Register 												= 0x1597;
	public static final int hamiltonSensors_Modbus_TS1CalibrationData_CP2Length 												= 8;
	public static final int hamiltonSensors_Modbus_TS1CalibrationData_CP6Register 												= 0x15B7;
	public static final int hamiltonSensors_Modbus_TS1CalibrationData_CP6Length 												= 8;
	/**
	 * Parameter 1 (8) runs straight into parameter 2 at 0x142B + 8 = 0x1433. Parameter 3 starts at
	 * 0x143D, 2 past that block's end at 0x143B, and is only 2 long. The CP2 and CP6 rows keep the
	 * same spacing at +0x20 and +0xA0.
	 */
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_1Active_CP1Register 									= 0x142B;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_1Active_CP1Length 									= 8;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_1Active_CP2Register 									= 0x144B;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_1Active_CP2Length 									= 8;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_1Active_CP6Register 									= 0x14CB;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_1Active_CP6Length 									= 8;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_2Active_CP1Register 									= 0x1433;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_2Active_CP1Length 									= 8;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_2Active_CP2Register 									= 0x1453;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_2Active_CP2Length 									= 8;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_2Active_CP6Register 									= 0x14D3;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_2Active_CP6Length 									= 8;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_3Active_CP1Register 									= 0x143D;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_3Active_CP1Length 									= 2;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_3Active_CP2Register 									= 0x145D;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_3Active_CP2Length 									= 2;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_3Active_CP6Register 									= 0x14DD;
	public static final int hamiltonSensors_Modbus_TS1CalibrationParameter_3Active_CP6Length 									= 2;
	/**
	 * Each element has a name block of 8, followed 8 later by its active measuring values (6): El
	 * 0x09BF/0x09C7, Edo 0x09DF/0x09E7, Ph 0x09FF/0x0A07 and Orp 0x0A3F/0x0A47. The names are 0x20
	 * apart, except Orp, which lies 0x40 past Ph.
	 */
	public static final int hamiltonSensors_Modbus_TS1CalibrationElDescription_Name_Register 									= 0x09BF;
	public static final int hamiltonSensors_Modbus_TS1CalibrationElDescription_Name_Length 										= 8;	//MB_ODO, LDO (PH, ORP, EL)
	public static final int hamiltonSensors_Modbus_TS1CalibrationElMeasuringValues_Active_Register 								= 0x09C7;
	public static final int hamiltonSensors_Modbus_TS1CalibrationElMeasuringValues_Active_Length 								= 6;	//MB_ODO, LDO
	public static final int hamiltonSensors_Modbus_TS1CalibrationPhDescription_Name_Register 									= 0x09FF;
	public static final int hamiltonSensors_Modbus_TS1CalibrationPhDescription_Name_Length 										= 8;	//MB_ODO, LDO
	public static final int hamiltonSensors_Modbus_TS1CalibrationPhMeasuringValues_Active_Register 								= 0x0A07;
	public static final int hamiltonSensors_Modbus_TS1CalibrationPhMeasuringValues_Active_Length 								= 6;	//MB_ODO, LDO
	public static final int hamiltonSensors_Modbus_TS1CalibrationEdoDescription_Name_Register 									= 0x09DF;
	public static final int hamiltonSensors_Modbus_TS1CalibrationEdoDescription_Name_Length 									= 8;	//MB_ODO, LDO (DO)
	public static final int hamiltonSensors_Modbus_TS1CalibrationEdoMeasuringValues_Active_Register 							= 0x09E7;
	public static final int hamiltonSensors_Modbus_TS1CalibrationEdoMeasuringValues_Active_Length 								= 6;	//MB_ODO, LDO (DO)
	public static final int hamiltonSensors_Modbus_TS1CalibrationOrpDescription_Name_Register 									= 0x0A3F;
	public static final int hamiltonSensors_Modbus_TS1CalibrationOrpDescription_Name_Length 									= 8;	//MB_ODO, LDO (orp)
	public static final int hamiltonSensors_Modbus_TS1CalibrationOrpMeasuringValues_Active_Register 								= 0x0A47;
	public static final int hamiltonSensors_Modbus_TS1CalibrationOrpMeasuringValues_Active_Length 								= 6;	//MB_ODO, LDO (orp)

	// --- TS2 Calibration ---
	
	public static final int hamiltonSensors_Modbus_TS2AvailCalibrationPointsRegister 											= 0x280F;
	public static final int hamiltonSensors_Modbus_TS2AvailCalibrationPointsLength 												= 2;
	public static final int hamiltonSensors_Modbus_TS2AvailCaliParametersCoefficientsRegister 									= 0x2823;
	public static final int hamiltonSensors_Modbus_TS2AvailCaliParametersCoefficientsLength 									= 2;
	public static final int hamiltonSensors_Modbus_TS2CalibrationUnitRegister 													= 0x2821;
	public static final int hamiltonSensors_Modbus_TS2CalibrationUnitLength 														= 2;
	/**
	 * TS2 point blocks repeat every 0x2D0: CP1 command 0x2849, CP2 0x2849 + 0x2D0 = 0x2B19 and CP6
	 * 0x2849 + 5 × 0x2D0 = 0x3659. Point n therefore sits at CP1 + (n − 1) × 0x2D0 for n = 1, 2
	 * and 6. Status (2) sits just before the command: 0x2847 + 2 = 0x2849.
	 */
	public static final int hamiltonSensors_Modbus_TS2CalibrationCommand_CP1Register 											= 0x2849;
	public static final int hamiltonSensors_Modbus_TS2CalibrationCommand_CP1Length 												= 4;
	public static final int hamiltonSensors_Modbus_TS2CalibrationCommand_CP2Register 											= 0x2B19;
	public static final int hamiltonSensors_Modbus_TS2CalibrationCommand_CP2Length 												= 4;
	public static final int hamiltonSensors_Modbus_TS2CalibrationCommand_CP6Register 											= 0x3659;
	public static final int hamiltonSensors_Modbus_TS2CalibrationCommand_CP6Length 												= 4;
	public static final int hamiltonSensors_Modbus_TS2CalibrationStatus_CP1Register 												= 0x2847;
	public static final int hamiltonSensors_Modbus_TS2CalibrationStatus_CP1Length 												= 2;
	public static final int hamiltonSensors_Modbus_TS2CalibrationStatus_CP2Register 												= 0x2B17;
	public static final int hamiltonSensors_Modbus_TS2CalibrationStatus_CP2Length 												= 2;
	public static final int hamiltonSensors_Modbus_TS2CalibrationStatus_CP6Register 												= 0x3657;
	public static final int hamiltonSensors_Modbus_TS2CalibrationStatus_CP6Length 												= 2;
	/**
	 * Within one TS2 point, parameters 1 to 8 are 6 long and 0x20 apart; for CP1 they run from
	 * 0x285F to 0x285F + 7 × 0x20 = 0x293F. CP2 and CP6 add 0x2D0 and 0xE10 to each address, so
	 * CP2 parameter 8 is 0x2C0F and CP6 parameter 8 is 0x374F.
	 */
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_1Active_CP1Register 									= 0x285F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_1Active_CP1Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_1Active_CP2Register 									= 0x2B2F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_1Active_CP2Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_1Active_CP6Register 									= 0x366F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_1Active_CP6Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_2Active_CP1Register 									= 0x287F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_2Active_CP1Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_2Active_CP2Register 									= 0x2B4F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_2Active_CP2Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_2Active_CP6Register 									= 0x368F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_2Active_CP6Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_3Active_CP1Register 									= 0x289F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_3Active_CP1Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_3Active_CP2Register 									= 0x2B6F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_3Active_CP2Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_3Active_CP6Register 									= 0x36AF;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_3Active_CP6Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_4Active_CP1Register 									= 0x28BF;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_4Active_CP1Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_4Active_CP2Register 									= 0x2B8F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_4Active_CP2Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_4Active_CP6Register 									= 0x36CF;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_4Active_CP6Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_5Active_CP1Register 									= 0x28DF;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_5Active_CP1Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_5Active_CP2Register 									= 0x2BAF;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_5Active_CP2Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_5Active_CP6Register 									= 0x36EF;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_5Active_CP6Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_6Active_CP1Register 									= 0x28FF;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_6Active_CP1Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_6Active_CP2Register 									= 0x2BCF;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_6Active_CP2Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_6Active_CP6Register 									= 0x370F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_6Active_CP6Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_7Active_CP1Register 									= 0x291F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_7Active_CP1Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_7Active_CP2Register 									= 0x2BEF;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_7Active_CP2Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_7Active_CP6Register 									= 0x372F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_7Active_CP6Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_8Active_CP1Register 									= 0x293F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_8Active_CP1Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_8Active_CP2Register 									= 0x2C0F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_8Active_CP2Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_8Active_CP6Register 									= 0x374F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_8Active_CP6Length 									= 6;
	/**
	 * Each parameter name (8) ends exactly where its active block begins, for example 0x2857 + 8 =
	 * 0x285F for parameter 1 of CP1. This holds for every parameter and point listed here.
	 */
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_1Name_CP1Register 									= 0x2857;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_1Name_CP1Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_1Name_CP2Register 									= 0x2B27;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_1Name_CP2Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_1Name_CP6Register 									= 0x3667;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_1Name_CP6Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_2Name_CP1Register 									= 0x2877;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_2Name_CP1Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_2Name_CP2Register 									= 0x2B47;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_2Name_CP2Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_2Name_CP6Register 									= 0x3687;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_2Name_CP6Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_3Name_CP1Register 									= 0x2897;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_3Name_CP1Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_3Name_CP2Register 									= 0x2B67;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_3Name_CP2Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_3Name_CP6Register 									= 0x36A7;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_3Name_CP6Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_4Name_CP1Register 									= 0x28B7;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_4Name_CP1Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_4Name_CP2Register 									= 0x2B87;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_4Name_CP2Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_4Name_CP6Register 									= 0x36C7;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_4Name_CP6Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_5Name_CP1Register 									= 0x28D7;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_5Name_CP1Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_5Name_CP2Register 									= 0x2BA7;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_5Name_CP2Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_5Name_CP6Register 									= 0x36E7;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_5Name_CP6Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_6Name_CP1Register 									= 0x28F7;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_6Name_CP1Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_6Name_CP2Register 									= 0x2BC7;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_6Name_CP2Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_6Name_CP6Register 									= 0x3707;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_6Name_CP6Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_7Name_CP1Register 									= 0x2917;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_7Name_CP1Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_7Name_CP2Register 									= 0x2BE7;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_7Name_CP2Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_7Name_CP6Register 									= 0x3727;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_7Name_CP6Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_8Name_CP1Register 									= 0x2937;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_8Name_CP1Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_8Name_CP2Register 									= 0x2C07;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_8Name_CP2Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_8Name_CP6Register 									= 0x3747;
	public static final int hamiltonSensors_Modbus_TS2CalibrationParameter_8Name_CP6Length 										= 8;
	/**
	 * The two TS2 coefficients follow the same pattern: a name 8 long, the active block 6 long at
	 * name + 8, and coefficient 2 at 0x20 after coefficient 1 (0x3927 to 0x3947).
	 */
	public static final int hamiltonSensors_Modbus_TS2CalibrationCoefficient_1Name_Register 									= 0x3927;
	public static final int hamiltonSensors_Modbus_TS2CalibrationCoefficient_1Name_Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationCoefficient_1Active_Register 									= 0x392F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationCoefficient_1Active_Length 									= 6;
	public static final int hamiltonSensors_Modbus_TS2CalibrationCoefficient_2Name_Register 									= 0x3947;
	public static final int hamiltonSensors_Modbus_TS2CalibrationCoefficient_2Name_Length 										= 8;
	public static final int hamiltonSensors_Modbus_TS2CalibrationCoefficient_2Active_Register 									= 0x394F;
	public static final int hamiltonSensors_Modbus_TS2CalibrationCoefficient_2Active_Length 									= 6;
	
	// --- Miscellaneous ---
	public static final byte[] hamiltonSensors_Modbus_CommandCode_Auto 															= {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01};
	public static final byte[] hamiltonSensors_Modbus_CommandCode_Manual 														= {};	//tbd
	public static final byte[] hamiltonSensors_Modbus_CommandCode_ForcedManual 													= {};	//tbd
	public static final byte[] hamiltonSensors_Modbus_TS2CommandCode_Init 														= {};	//tbd
	public static final byte[] hamiltonSensors_Modbus_TS2CommandCode_Assign 													= {};	//tbd
	public static final byte[] hamiltonSensors_Modbus_TS2CommandCode_Cancel 													= {};
	public static final byte[] hamiltonSensors_Modbus_TS2CommandCode_RestoreStandard 											= {};
	public static final byte[] hamiltonSensors_Modbus_TS2CommandCode_RestoreProduct 											= {};
	public static final byte[] hamiltonSensors_Modbus_TS1CommandCode_Init 														= {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01};
	/**
	 * 0x99 is 153, above the byte maximum of 127, so each element needs the (byte) cast and is
	 * stored as −103. Byte comparisons in Java are signed, so they see that negative value.
	 */
	public static final byte[] hamiltonSensors_Modbus_TS1CommandCode_Assign 													= {(byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99};
	public static final byte[] hamiltonSensors_Modbus_TS1CommandCode_Cancel 													= {};
	public static final byte[] hamiltonSensors_Modbus_TS1CommandCode_RestoreStandard 											= {};
	public static final byte[] hamiltonSensors_Modbus_TS1CommandCode_RestoreProduct 											= {};

	// sensors
    public static final int hamiltonSensors_maxModbusAttempts 	= 3; 	//maximum attempts per sensor for modbus register communication
	public static final boolean insert2TestSensors 				= false; //adds 2 test sensors for easier debugging
	public static final int testSensorMeasurementPoints 		= 100; 	//amount of simulated points of a test sensor, if more measurement points in DB than shown
	/**
	 * The minimum and maximum lengths are both 8, so only a password of exactly 8 characters
	 * passes a check against both; 7 or 9 characters fails.
	 */
	public static final int operatorLevelPasswordMaxLength 		= 8;
	public static final int operatorLevelPasswordMinLength 		= 8;
	/**
	 * By default 1000 points are stored, while a test sensor simulates 100. The insert2TestSensors
	 * flag above is false, so no test sensors are added.
	 */
	public static final int storedMeasurementPointsDefault 		= 1000;
	public static final boolean enablePlot 						= true;
	public static final boolean debugMode 						= false;
	/**
	 * With 10 missed advertisements allowed, the time before a sensor counts as offline is 10
	 * times its advertising cycle.
	 */
	public static final int hamiltonSensors_visibleTimeout 		= 10; 	//number of missed cyclic advertisement for considering a sensor offline
	public static final boolean deleteMeasurementPointsOnUnitChange 				= true; //for HMG 1 (Cond, pH, ORP, DO), HMG 6 (MB_ODO only: D0 %, DO ppm; H_ODO only: PPM, mbar)
	public static final boolean deleteMeasurementPointsHistoryOnMeasuringPointIDChange 				= true; //measuring point ID
	/**
	 * Verifications and communication validations are each limited to 3.
	 */
	public static final int maxVerifications				= 3;
	public static final int maxCommunicationValidations				= 3;


    //Calibration
    public enum CALIBRATION_POINT {
        /**
         * getValue() gives 1, 2 or 6, or −1 for NA, and differs from ordinal(), which is 0 to 3 in
         * declaration order; CALIBRATION_POINT_6 has value 6 but ordinal 3. Code that maps a
         * device number to a point must compare getValue().
         */
        CALIBRATION_POINT_NA(-1),
        CALIBRATION_POINT_1(1),
        CALIBRATION_POINT_2(2),
        CALIBRATION_POINT_6(6);
        private final int value;
        /**
         * Enum constructors are private whether or not the keyword is written. The value is fixed
         * per constant once the enum has initialized.
         */
        private CALIBRATION_POINT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //HMG
    public enum HMG {
        /**
         * HMG_NA gives −1, HMG_1 gives 1 and HMG_6 gives 6. The values skip 2 to 5, so getValue()
         * cannot serve directly as an index into a dense array of HMG entries.
         */
        HMG_NA(-1),
        HMG_1(1),
        HMG_6(6);
        private final int value;
        private HMG(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //HMG 1 (Cond, pH, ORP, DO)
    public enum HMG1 {
        /**
         * This enum has no explicit numbers, so only ordinal() orders it: DO 0, ORP 1, Cond 2, pH
         * 3 and NA 4. Inserting or moving a constant shifts those ordinals for any code that
         * stores or compares them.
         */
        DO,
        ORP,
        Cond,
        pH,
        NA
    }


    public static final byte[] PMC_1_CODE = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01};
    public static final byte[] PMC_6_CODE = {};

    // Interface mode codes
    public static final byte[] INTERFACE_MODE_CODE_OFF 		= {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
    public static final byte[] INTERFACE_MODE_CODE_4_20_FIXED= {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01};
    public static final byte[] INTERFACE_MODE_CODE_4_20_LINEAR= {};
    public static final byte[] INTERFACE_MODE_CODE_4_20_BILINEAR = {};
    public static final byte[] INTERFACE_MODE_CODE_ECS_FIXED = {};
    public static final byte[] INTERFACE_MODE_CODE_ECS 		= {};


    /**
     * DIGITAL_OUTPUT is numbered like INTERFACE: −1 for NA, then 1 and 2 for the digital output 1
     * and 2 register groups, whose addresses differ by 0x80.
     */
    public enum DIGITAL_OUTPUT {
		DIGITAL_OUTPUT_NA(-1),
		DIGITAL_OUTPUT_1(1),
		DIGITAL_OUTPUT_2(2);
		private final int value;
		private DIGITAL_OUTPUT(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}


	//TODO this might be wrong for MB_ODO (maybe not N/A but OFF, and CPW has no pH or OFF)
	public static final byte[] DIGITAL_OUTPUT_USP_OFF 			= {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
	public static final byte[] DIGITAL_OUTPUT_USP_WARNING 		= {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01};
	public static final byte[] DIGITAL_OUTPUT_USP_ALARM 		= {};

	public static final byte[] DIGITAL_OUTPUT_HMG_Cond			= {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01};
	public static final byte[] DIGITAL_OUTPUT_Inverted_output_yes 	= {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01};
	public static final byte[] DIGITAL_OUTPUT_Inverted_output_no 	= {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

    /**
     * Each BitObject pairs a byte code with display text from string resources, fetched once when
     * LAConstants initializes. The labels keep the language active at that moment for as long as
     * the class stays loaded. The array has two entries, with the no-output case at index 0.
     */
    public static final BitObject[] availInterfaceWarningModes =
        {
            new BitObject(new byte[] {0x00, 0x00, 0x00, 0x00}, HDMmobileApp.getContext().getString(R.string.interface_warning_mode_no_output)),
            new BitObject(new byte[] {}, HDMmobileApp.getContext().getString(R.string.interface_warning_mode_continuous_warnings))
        };

    /**
     * Same shape as the warning modes: two entries, no output at index 0 and continuous errors at
     * index 1, with labels resolved once at class initialization.
     */
    public static final BitObject[] availInterfaceErrorModes =
            {
                    new BitObject(new byte[] {0x00, 0x00, 0x00, 0x00}, HDMmobileApp.getContext().getString(R.string.interface_error_mode_no_output)),
                    new BitObject(new byte[] {0x00, 0x00, 0x00, 0x01}, HDMmobileApp.getContext().getString(R.string.interface_error_mode_continuous_errors))
            };



    //Sensor
	public enum SENSOR {
        /**
         * SENSOR has no explicit values, so each capability method below decides with a switch on
         * the constant. NA_SENSOR falls to the default branch in every one of them and gets false.
         */
        MB_ODO_SENSOR,
        H_ODO_SENSOR,
		LDO_SENSOR,
        EDO_SENSOR,
		EPH_SENSOR,
		ERX_SENSOR,
		CON_SENSOR,
		CPW_SENSOR,
		NA_SENSOR
	}

    /**
     * True only for MB_ODO_SENSOR, H_ODO_SENSOR and LDO_SENSOR; every other type, including
     * NA_SENSOR, leaves result false. A null sensorType throws NullPointerException at the switch,
     * as a switch on a null enum always does.
     */
    public static boolean hasReducedMeasurementTemperature(SENSOR sensorType) {
        boolean result = false;

        switch (sensorType) {
            case MB_ODO_SENSOR:
                result = true;
                break;
            case H_ODO_SENSOR:
                result = true;
                break;
            case LDO_SENSOR:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * True for EDO, EPH, ERX, CON and CPW sensors. MB_ODO_SENSOR returns false here even though
     * isTS1Register returns true for it, so a TS1 sensor need not have standard sets.
     */
    public static boolean hasStandardSet(SENSOR sensorType) {
        boolean result = false;

        switch (sensorType) {
            case EDO_SENSOR:
                result = true;
                break;
            case EPH_SENSOR:
                result = true;
                break;
            case ERX_SENSOR:
                result = true;
                break;
            case CON_SENSOR:
                result = true;
                break;
            case CPW_SENSOR:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Returns true for exactly the same six types as isTS1Register (MB_ODO, EDO, EPH, ERX, CON and
     * CPW), while H_ODO_SENSOR and LDO_SENSOR get false. Adding a type to one list but not the
     * other makes the two answers differ.
     */
    public static boolean hasModbusRS485(SENSOR sensorType) {
        boolean result = false;

        switch (sensorType) {
            case MB_ODO_SENSOR:
                result = true;
                break;
            case EDO_SENSOR:
                result = true;
                break;
            case EPH_SENSOR:
                result = true;
                break;
            case ERX_SENSOR:
                result = true;
                break;
            case CON_SENSOR:
                result = true;
                break;
            case CPW_SENSOR:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Only CPW_SENSOR has a digital output; every other type, including NA_SENSOR, returns false.
     * A null argument throws NullPointerException at the switch.
     */
    public static boolean hasDigitalOutput(SENSOR sensorType) {
        boolean result = false;

        switch (sensorType) {
            case CPW_SENSOR:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Uses the same six sensor types as hasModbusRS485, so for example LDO_SENSOR and H_ODO_SENSOR
     * get false from both methods, and MB_ODO_SENSOR gets true from both.
     */
    public static boolean isTS1Register(SENSOR sensorType) {
        boolean result = false;

        switch (sensorType) {
            case MB_ODO_SENSOR:
                result = true;
                break;
            case EDO_SENSOR:
                result = true;
                break;
            case EPH_SENSOR:
                result = true;
                break;
            case ERX_SENSOR:
                result = true;
                break;
            case CON_SENSOR:
                result = true;
                break;
            case CPW_SENSOR:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }



    /**
     * Interface numbers 1 and 2 line up with the Interface1 and Interface2 register groups, whose
     * addresses differ by 0x80; NA is −1.
     */
    public enum INTERFACE {
		INTERFACE_NA(-1),
		INTERFACE_1(1),
		INTERFACE_2(2);
		private final int value;
		private INTERFACE(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}

	/**
	 * The values are currents in mA for the three loop points (4, 12 and 20), plus the separate
	 * codes 44, 45 and 46 for the three ECS coefficients. Any value above 20 therefore marks an
	 * ECS entry rather than a current.
	 */
	public enum INTERFACE_CURRENT {
		INTERFACE_CURRENT_NA(-1),
		INTERFACE_4mA(4),
		INTERFACE_12mA(12),
		INTERFACE_20mA(20),
		INTERFACE_ECS_COEFF1(44),
		INTERFACE_ECS_COEFF2(45),
		INTERFACE_ECS_COEFF3(46);
		private final int value;
		private INTERFACE_CURRENT(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}

	/**
	 * The numbers 1 to 3 follow declaration order, so getValue() equals ordinal() for each non-NA
	 * constant, while NA has value −1 and ordinal 0.
	 */
	public enum INTERFACE_EVENT {
		INTERFACE_EVENT_NA(-1),
		INTERFACE_EVENT_WARNING(1),
		INTERFACE_EVENT_ERROR(2),
		INTERFACE_EVENT_T_OUT_OF_RANGE(3);
		private final int value;
		private INTERFACE_EVENT(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}

	/**
	 * The twelve constants carry two-digit values that are not in sequence (11, 12, 21, 22, 23, 31
	 * and so on). No value equals its ordinal, so constants must be looked up by getValue().
	 */
	public enum STANDARD_SETS_CURRENT {
		STANDARD_SETS_HAMILTON_EPH_ERX_CPW_CON(11),
		STANDARD_SETS_DO_Standards_EDO(12),
		STANDARD_SETS_MERCK_TITRISOL_EPH(21),
		STANDARD_SETS_REAGECON_CPW_CON(22),
		STANDARD_SETS_METTLER_TOLEDO_ERX(23),
		STANDARD_SETS_KCl_solutions_CPW_CON(31),
		STANDARD_SETS_DIN_19267_EPH(32),
		STANDARD_SETS_REAGECON_ERX(33),
		STANDARD_SETS_Pure_Water_CPW(41),
		STANDARD_SETS_NIST_Standard_EPH(42),
		STANDARD_SETS_METTLER_TOLEDO_EPH(51),
		STANDARD_SETS_RADIOMETER_EPH(61);
		private final int value;
		private STANDARD_SETS_CURRENT(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}


    //TODO this might be wrong for MB_ODO:
    public static final byte[] STANDARD_SETS_CODE_HAMILTON_EPH_ERX_CPW_CON = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01};
    public static final byte[] STANDARD_SETS_CODE_DO_Standards_EDO = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01};
    public static final byte[] STANDARD_SETS_CODE_MERCK_TITRISOL_EPH = {};
    public static final byte[] STANDARD_SETS_CODE_METTLER_TOLEDO_ERX = {};
    public static final byte[] STANDARD_SETS_CODE_REAGECON_CPW_CON = {};
    public static final byte[] STANDARD_SETS_CODE_DIN_19267_EPH = {};
    public static final byte[] STANDARD_SETS_CODE_REAGECON_ERX = {};
    public static final byte[] STANDARD_SETS_CODE_KCl_solutions_CPW_CON = {};
    public static final byte[] STANDARD_SETS_CODE_NIST_Standard_EPH = {};
    public static final byte[] STANDARD_SETS_CODE_Pure_Water_CPW = {};
    public static final byte[] STANDARD_SETS_CODE_METTLER_TOLEDO_EPH= {};
    public static final byte[] STANDARD_SETS_CODE_RADIOMETER_EPH = {};



    /**
     * Declared as the boxed Boolean rather than boolean, so it is not a compile-time constant.
     * Reading it loads LAConstants, which runs the context lookups for the tables, and its value
     * is unboxed where a boolean is needed.
     */
    public static final Boolean ClearStoredOperatorLevelAfterEnteringBackground = true;

    // Operator levels and corresponding codes
    public static final byte[] GoToRootVCOpLevelCode = {0x11, 0x11, 0x11, 0x11};
    public static final byte[] GoToPreviousVCOpLevelCode = {};

    /**
     * The min fields and the register-parameter lookup all pick levels by index 0 to 4 from this
     * array. They capture the element objects at initialization, so reordering the array changes
     * which level each one means. Comparing a level with one of them by == succeeds only for these
     * same instances.
     */
    public static final OperatorLevel[] orderedOperatorLevels =
            {
                    new OperatorLevel(new byte[] {}, "", HDMmobileApp.getContext().getString(R.string.operator_level_user)),
                    new OperatorLevel(new byte[] {}, "", HDMmobileApp.getContext().getString(R.string.operator_level_administrator)),
                    new OperatorLevel(new byte[] {}, "", HDMmobileApp.getContext().getString(R.string.operator_level_specialist)),
                    new OperatorLevel(new byte[] {}, "", HDMmobileApp.getContext().getString(R.string.operator_level_distributor)),
                    new OperatorLevel(new byte[] {}, "", HDMmobileApp.getContext().getString(R.string.operator_level_hamilton))
            };

    /**
     * Calibration requires index 1. Every other min field from here down to
     * minOperatorLevelAutoclavingsNumberOperatingIndicators uses index 2, the same object that
     * getOperatorLevelS() and minOperatorLevelSetSIPCIPProcess() return.
     */
    public static final OperatorLevel minOperatorLevelCalibration 				= orderedOperatorLevels[1];	//auto calibration
    public static final OperatorLevel minOperatorLevelSetMeasuringPoint			= orderedOperatorLevels[2];
    public static final OperatorLevel minOperatorLevelSetHMG1Unit 				= orderedOperatorLevels[2];	//pH, Cond, DO, ORP
    public static final OperatorLevel minOperatorLevelSetHMG6Unit 				= orderedOperatorLevels[2];    //MB_ODO only: D0 %, DO ppm; H_ODO only: PPM, mbar
    public static final OperatorLevel minOperatorLevelSetInterface 				= orderedOperatorLevels[2];
    public static final OperatorLevel minOperatorLevelRestoreFactorySettings 	= orderedOperatorLevels[2];
    public static final OperatorLevel minOperatorLevelSetReducedMeasurementTemperature = orderedOperatorLevels[2];
    public static final OperatorLevel minOperatorLevelSetOperatorLevel1Password =  orderedOperatorLevels[2];
    public static final OperatorLevel minOperatorLevelSetOperatorLevel2Password =  orderedOperatorLevels[2];
    public static final OperatorLevel minOperatorLevelCIPCorrection = orderedOperatorLevels[2];
    public static final OperatorLevel minOperatorLevelSetBaudrateModbusRS485 = orderedOperatorLevels[2];
    public static final OperatorLevel minOperatorLevelStandardsSet = orderedOperatorLevels[2];
    public static final OperatorLevel minOperatorLevelSetDeviceAddressModbusRS485 = orderedOperatorLevels[2];
    public static final OperatorLevel minOperatorLevelSetDigitalOutput = orderedOperatorLevels[2];
    public static final OperatorLevel minOperatorLevelSetDigitalOutputMinSpan = orderedOperatorLevels[2];
    public static final OperatorLevel minOperatorLevelAutoclavingsNumberOperatingIndicators = orderedOperatorLevels[2];



    // Returns null if the parameter doesn't exist (for this sensor)
    public static OperatorLevel minOperatorLevelWriteRegisterParameterValue(int paramNumber, SENSOR sensorType) {
        // Starts as null and stays null for parameters 5, 6 and 15, for any number outside 1 to
        // 16, and for a sensor not listed under its parameter. Each of those paths logs an error
        // under the tag LAConstants, so callers must handle a null result.
        OperatorLevel result = null;

        // Only some parameters switch on sensorType. For 5, 6, 7, 9, 15 and unknown numbers it is
        // never examined, so a null sensorType throws NullPointerException only for the remaining
        // parameters.
        switch (paramNumber) {
            // Parameters 1 and 2 share one table: MB_ODO, H_ODO, LDO and EDO need index 0, and CPW
            // needs index 4. For example, (2, CPW_SENSOR) yields orderedOperatorLevels[4], while
            // (1, CON_SENSOR) logs and returns null.
            case 1:
            case 2:
                switch (sensorType) {
                    case MB_ODO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case H_ODO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case LDO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case EDO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case CPW_SENSOR:
                        result = orderedOperatorLevels[4];
                        break;
                    default:
                        Log.e("LAConstants", "minOperatorLevelWriteRegisterParameterValue parameter doesn't exist for this sensor");
                        break;
                }
                break;
            // (3, EDO_SENSOR) gives index 4, while CON and CPW get index 0 for the same parameter.
            case 3:
                switch (sensorType) {
                    case EDO_SENSOR:
                        result = orderedOperatorLevels[4];
                        break;
                    case CON_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case CPW_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    default:
                        Log.e("LAConstants", "minOperatorLevelWriteRegisterParameterValue parameter doesn't exist for this sensor");
                        break;
                }
                break;
            // Parameter 4 gives index 0 for EDO, CON and CPW; any other sensor logs an error and
            // returns null.
            case 4:
                switch (sensorType) {
                    case EDO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case CON_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case CPW_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    default:
                        Log.e("LAConstants", "minOperatorLevelWriteRegisterParameterValue parameter doesn't exist for this sensor");
                        break;
                }
                break;
            case 5:
                Log.e("LAConstants", "minOperatorLevelWriteRegisterParameterValue parameter doesn't exist");
                break;
            case 6:
                Log.e("LAConstants", "minOperatorLevelWriteRegisterParameterValue parameter doesn't exist");
                break;
            // Parameters 7 and 9 ignore sensorType entirely: 7 always yields index 3 and 9 always
            // yields index 0, even for NA_SENSOR or null.
            case 7:
                result = orderedOperatorLevels[3];
                break;
            // Parameter 8 always requires index 4 and exists only for MB_ODO, H_ODO, LDO and EDO.
            case 8:
                switch (sensorType) {
                    case MB_ODO_SENSOR:
                        result = orderedOperatorLevels[4];
                        break;
                    case H_ODO_SENSOR:
                        result = orderedOperatorLevels[4];
                        break;
                    case LDO_SENSOR:
                        result = orderedOperatorLevels[4];
                        break;
                    case EDO_SENSOR:
                        result = orderedOperatorLevels[4];
                        break;
                    default:
                        Log.e("LAConstants", "minOperatorLevelWriteRegisterParameterValue parameter doesn't exist for this sensor");
                        break;
                }
                break;
            case 9:
                result = orderedOperatorLevels[0];
                break;
            // Parameter 10 gives index 0 to MB_ODO, H_ODO, LDO and CPW but index 4 to EDO. It is
            // also one of the two parameters that autoModeAvailForRegisterParameter can report an
            // auto mode for.
            case 10:
                switch (sensorType) {
                    case MB_ODO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case H_ODO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case LDO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case EDO_SENSOR:
                        result = orderedOperatorLevels[4];
                        break;
                    case CPW_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    default:
                        Log.e("LAConstants", "minOperatorLevelWriteRegisterParameterValue parameter doesn't exist for this sensor");
                        break;
                }
                break;
            // (11, LDO_SENSOR) yields index 4, while MB_ODO and H_ODO get index 0.
            case 11:
                switch (sensorType) {
                    case MB_ODO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case H_ODO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case LDO_SENSOR:
                        result = orderedOperatorLevels[4];
                        break;
                    default:
                        Log.e("LAConstants", "minOperatorLevelWriteRegisterParameterValue parameter doesn't exist for this sensor");
                        break;
                }
                break;
            // Parameter 12 gives index 0 to LDO, EDO, EPH and ERX only.
            case 12:
                switch (sensorType) {
                    case LDO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case EDO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case EPH_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case ERX_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    default:
                        Log.e("LAConstants", "minOperatorLevelWriteRegisterParameterValue parameter doesn't exist for this sensor");
                        break;
                }
                break;
            // Parameters 13 and 14 have identical tables: index 0 for MB_ODO, H_ODO and LDO, and
            // null for every other sensor.
            case 13:
                switch (sensorType) {
                    case MB_ODO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case H_ODO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case LDO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    default:
                        Log.e("LAConstants", "minOperatorLevelWriteRegisterParameterValue parameter doesn't exist for this sensor");
                        break;
                }
                break;
            case 14:
                switch (sensorType) {
                    case MB_ODO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case H_ODO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    case LDO_SENSOR:
                        result = orderedOperatorLevels[0];
                        break;
                    default:
                        Log.e("LAConstants", "minOperatorLevelWriteRegisterParameterValue parameter doesn't exist for this sensor");
                        break;
                }
                break;
            case 15:
                Log.e("LAConstants", "minOperatorLevelWriteRegisterParameterValue parameter doesn't exist");
                break;
            // Parameter 16, the highest valid number, applies only to EDO_SENSOR, at index 4.
            case 16:
                switch (sensorType) {
                    case EDO_SENSOR:
                        result = orderedOperatorLevels[4];
                        break;
                    default:
                        Log.e("LAConstants", "minOperatorLevelWriteRegisterParameterValue parameter doesn't exist for this sensor");
                        break;
                }
                break;
            // Numbers below 1 or above 16 land here and log an unknown-parameter message, distinct
            // from the per-sensor messages above.
            default:
                Log.e("LAConstants", "minOperatorLevelWriteRegisterParameter unknown parameter");
                break;
        }

        return result;
    }

    /**
     * Returns the index-2 entry, the same object held by most min fields above, so identity checks
     * against those fields succeed.
     */
    public static OperatorLevel getOperatorLevelS() {
        return orderedOperatorLevels[2];
    }

	/**
	 * Also returns index 2. As a method, it rereads the array slot on each call, unlike the min
	 * fields, which were captured once at initialization.
	 */
	public static OperatorLevel minOperatorLevelSetSIPCIPProcess() {
        return orderedOperatorLevels[2];
    }

    //True if the register parameter has an auto mode, otherwise only the manual mode (register value) is used
    public static boolean autoModeAvailForRegisterParameter(int paramNumber, SENSOR sensorType) {
        // True only when paramNumber is 9 or 10 and the sensor is MB_ODO_SENSOR or H_ODO_SENSOR;
        // (9, LDO_SENSOR) and (3, MB_ODO_SENSOR) both give false. For 9 and 10, a null sensorType
        // throws NullPointerException at the inner switch; for any other number it is never
        // examined.
        boolean result = false;

        switch (paramNumber) {
            case 9:
            switch (sensorType) {
                case MB_ODO_SENSOR:
                    result = true;
                    break;
                case H_ODO_SENSOR:
                    result = true;
                    break;
                default:
                    break;
                }
                break;
            case 10:
                switch (sensorType){
                    case MB_ODO_SENSOR:
                        result = true;
                        break;
                    case H_ODO_SENSOR:
                        result = true;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Returns 100 for parameters 9 and 10 and 0 otherwise, without reading sensorType, so a null
     * sensorType is harmless here. (9, LDO_SENSOR) gets 100 even though
     * autoModeAvailForRegisterParameter returns false for it, so callers that want the offset only
     * for auto-capable parameters must check that method first.
     */
    static public int autoModeValueOffsetForRegisterParameter(int paramNumber, SENSOR sensorType) {
        int offset = 0;

        switch (paramNumber) {
            case 9:
                offset = 100;
                break;
            case 10:
                offset = 100;
                break;
            default:
                break;
        }

        return offset;
    }

}
