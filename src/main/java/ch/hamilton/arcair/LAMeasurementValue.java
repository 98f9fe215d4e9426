/*
 * Holds a numbered measurement value with an optional description and LAParameterFloat, and
 * formats the value and unit as text.
 */
package ch.hamilton.arcair;

// This class is used to store the data of a measurement value.
public class LAMeasurementValue
{
	public int measurementValueNumber;
	public String measurementValueDescription;
	public LAParameterFloat measurementValueValue;

	// constructors
	public LAMeasurementValue(int n)
	{
		this(n, null, null);
	}

	public LAMeasurementValue(int n, String d, LAParameterFloat v)
	{
		measurementValueNumber = n;
		measurementValueDescription = d;
		measurementValueValue = v;
	}

	// methods
	public String value2FractionDigitsUnitString()
	{
		// Returns null when there is no parameter; for example, a value of 3.14159 with unit "°C"
		// gives "3.14 °C".
		String ret = null;

		String value = null, unit = null;
		if (measurementValueValue != null)
		{
			unit = measurementValueValue.unitString();
			value = String.format("%.2f", measurementValueValue.value);
		}

		if (value != null || unit != null)
		{
			if (value != null)
			{
				if (unit != null) { ret = value + " " + unit; }
				else { ret = value; }
			}
			else // unit != null
			{
				ret = unit;
			}
		}

		return ret;
	}
}
