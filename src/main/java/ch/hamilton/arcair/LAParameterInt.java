package ch.hamilton.arcair;

import java.util.Arrays;

/*************************************************************************************************/
// LAParameterInt has an int value with a unit
/*************************************************************************************************/

public class LAParameterInt extends LAParameter
{
	private static final long serialVersionUID = 1L;

	// member variables
	public int value;

	// constructor
	public LAParameterInt(int r, BitObject u, int v)
	{
		registerAddress = r;
		unit = u;
		value = v;
	}

	// implement methods from superclass
	@Override
	public String valueString()
	{
		return Integer.toString(value);
	}

	@Override
	public String value2FractionDigitsString()
	{
		// Two fraction digits in the default locale. Example: 7 gives "7.00".
		return String.format("%.2f", (float) value);
	}

	// methods
	@Override
	public void addValue(int val)
	{
		value += val;
	}

	// the clone() function needs to be overridden to enable cloning of this object
	// NOTE: because the unit is a mutable object it has to be copied explicitly
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		BitObject myUnit = new BitObject(Arrays.copyOf(this.unit.code, this.unit.code.length), this.unit.description);
		return new LAParameterInt(this.registerAddress, myUnit, this.value);
	}
}
