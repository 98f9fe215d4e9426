package ch.hamilton.arcair;

import java.io.Serializable;

/**
 LARegisterParameter.java: this is a generic LA register parameter representation
 **/
public class LARegisterParameter implements Serializable {

	/**
	 * Bumping this breaks reading any instance serialized with the current value.
	 */
	private static final long serialVersionUID = 1L;

	//==================================================================================================
	// public members
	//==================================================================================================

	public int paramNumber;
	public String paramDescription;
	public LAParameter paramValue;
	/**
	 * Used by value2FractionDigitsUnitStringWithSensorType: when true, the sensor-type offset is
	 * subtracted before display.
	 */
	public boolean autoModeEnabled; //indicates whether the auto mode offset has to be taken into account for the value

	//==================================================================================================
	// Initialization
	//==================================================================================================

	public LARegisterParameter(int paramNumber) {
		this(paramNumber, null, null, false);
	}

	public LARegisterParameter(final int paramNumber, final String paramDescription, final LAParameter paramValue, final boolean autoModeEnabled) {

		this.paramNumber = paramNumber;
		this.paramDescription = paramDescription;
		this.paramValue = paramValue;
		this.autoModeEnabled = autoModeEnabled;
	}

	//==================================================================================================
	// Class Helpers
	//==================================================================================================

	//note: this will return a string representation in the form like "2.35 mg/h"
	public String value2FractionDigitsUnitStringWithSensorType(final LAConstants.SENSOR sensorType)
	{
		String valueString = null;
		String unitString = null;

		// The offset is looked up even when auto mode is off; it is then simply not applied.
		final int offset = LAConstants.autoModeValueOffsetForRegisterParameter(paramNumber, sensorType);

		if(paramValue != null) {

			unitString = paramValue.unitString();

			if(paramValue instanceof LAParameterFloat && ((LAParameterFloat)paramValue).value != null) {

				final LAParameterFloat floatParam = (LAParameterFloat)paramValue;
				float valueWithOffset = floatParam.value;
				if(autoModeEnabled) valueWithOffset -= offset; //note: only when the auto mode is enabled, the offset is subtracted; otherwise the original value is shown

				// Uses the default locale, so the decimal separator may be a comma.
				valueString = String.format("%.2f", valueWithOffset);
			}
			else if(paramValue instanceof LAParameterInt) {

				final LAParameterInt intParam = (LAParameterInt)paramValue;
				int valueWithOffset = intParam.value;
				if(autoModeEnabled) valueWithOffset -= offset; //note: only when the auto mode is enabled, the offset is subtracted; otherwise the original value is shown

				valueString = Integer.toString(valueWithOffset);
			}
		}

		// Value and unit joined with one space; value alone if no unit; unit alone if no value;
		// null if neither.
		if((valueString != null) || (unitString != null)) {

			if(valueString != null) {
				if(unitString == null) {
					unitString = valueString;
				}
				else {
					unitString = "" + valueString + " " + unitString;
				}
			}
		}

		return unitString;
	}

}
