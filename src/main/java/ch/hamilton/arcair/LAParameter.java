package ch.hamilton.arcair;

import java.io.Serializable;

/*************************************************************************************************/
// LAParameter has a value with a unit
/*************************************************************************************************/

public abstract class LAParameter implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;
	
	// member variables
	public int registerAddress;
	public BitObject unit;

	// methods
	public abstract String valueString();
	public abstract String value2FractionDigitsString();
	/**
	 * Requires unit to be non-null.
	 */
	public String unitString() { return unit.description; }

	// put the value and the unit together as a human readable expression
	public String valueUnitString()
	{
		// Null only when both parts are null. A missing unit leaves the value alone, and a missing
		// value leaves the unit alone.
		String ret = null;

		String v = valueString();
		String u = unitString();
		if (v != null || u != null)
		{
			if (v != null)
			{
				if (u != null) { ret = v + " " + u; }
				else { ret = v; }
			}
			else // u != null
			{
				ret = u;
			}
		}

		return ret;
	}

	// put the value and the unit together as a human readable expression
	public String value2FractionDigitsUnitString()
	{
		String ret = null;

		String v = value2FractionDigitsString();
		String u = unitString();

		if (v != null || u != null)
		{
			if (v != null)
			{
				if (u != null) { ret = v + " " + u; }
				else { ret = v; }
			}
			else // u != null
			{
				ret = u;
			}
		}

		return ret;
	}
	
	// put all overrides here (e.g. for storing an object inside a map, etc.)

	// the hashCode() needs to be set if the objects are stored in a MAP because the keys are compared with each other
	@Override
	public int hashCode() 
	{
		// Only registerAddress goes into the hash, which matches equals() here. Subclasses that
		// compare more fields must override both methods.
		final int prime = 31;
		int result = 1;
		result = prime * result + registerAddress;
		return result;
	}

	// the equals() needs to be set if objects are stored inside a MAP because the keys are compared with each other
    @Override
    public boolean equals(Object obj) 
    {
        // unique object
    	if (this == obj) { return true; }
        if (obj == null) { return false; }
        // if the obj doesn't have the same class return false
        else if (getClass() != obj.getClass()) { return false; }
        else
        {
        	// At this level, objects of the same class are equal when their register addresses
        	// match. Unit and value are compared only by subclasses.
        	LAParameter other = (LAParameter)obj;
        	// compare the register addresses
    		if (registerAddress != other.registerAddress) { return false; }
        }
		return true;
    }

    // the clone() function needs to be overridden to enable cloning of this object
    // NOTE: because the unit is a mutable object it has to be copied explicitly
    public abstract Object clone() throws CloneNotSupportedException;

    /**
     * Adds an integer amount to the current value.
     */
    public abstract void addValue(int val);
}
