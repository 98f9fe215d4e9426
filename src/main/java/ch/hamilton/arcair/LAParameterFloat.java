package ch.hamilton.arcair;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/*************************************************************************************************/
// LAParameterFloat has a Float value with a unit
/*************************************************************************************************/

public class LAParameterFloat extends LAParameter implements Parcelable
{
	private static final long serialVersionUID = 1L;

	// member variables
	public Float value; // Float is nullable but float is not
	
	// constructor
	public LAParameterFloat(int r, BitObject u, Float v) 
	{ 
		registerAddress = r;
		unit = u;
		value = v;
	}

	// implement methods from superclass
	@Override
	public String valueString()
	{
		// Requires value to be non-null.
		return value.toString();
	}

	@Override
	public String value2FractionDigitsString()
	{
		// Two fraction digits in the default locale. Example: 7.5 gives "7.50".
		return String.format("%.2f", value);
	}

	// methods
	@Override
	public void addValue(int val)
	{
		// Unboxes value, so value must be non-null. Example: 2.5 plus 3 gives 5.5.
		value += val;
	}

	// put all overrides here (e.g. for storing an object inside a map, etc.)
	// the hashCode() needs to be set if the objects are stored in a MAP because the keys are compared with each other
	@Override
	public int hashCode()
	{		
		final int prime = 31;
		int result = super.hashCode();
		// Unit and value are hashed as well, matching the fields that equals() compares.
		result = prime * result + ((unit == null) ? 0 : unit.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}
	
	// the equals() needs to be set if objects are stored inside a MAP because the keys are compared with each other
	@Override
    public boolean equals(Object obj) 
	{
        // unique object
    	if (this == obj) { return true; }
        if (!super.equals(obj)) { return false; }        
        // if the obj doesn't have the same class return false
        else if (getClass() != obj.getClass()) { return false; }
        else
        {
        	LAParameterFloat other = (LAParameterFloat)obj;
        	// compare the single member variables
    		if (unit == null)
    		{
    			if (other.unit != null) { return false; }
    		}
    		else if (!unit.equals(other.unit)) { return false; }
    		
    		if (value == null)
    		{
    			if (other.value != null) { return false; }
    		}
    		else if (!value.equals(other.value)) { return false; }
        }
		return true;
    }

	// the clone() function needs to be overridden to enable cloning of this object
	// NOTE: because the unit is a mutable object it has to be copied explicitly
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// copy the mutable objects: unit
		BitObject myUnit = new BitObject( Arrays.copyOf(this.unit.code, this.unit.code.length), this.unit.description);
		// initialize the new object
		// The clone has its own copy of the unit's code array and its own Float. Both unit and
		// value must be non-null to clone.
		return new LAParameterFloat(this.registerAddress, myUnit, this.value.floatValue());
	}

	// implement parcelable
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The order written here is: int, unit, null flag byte, and then the float only when the
		// flag is 0. The Parcel constructor must read in exactly this order.
		out.writeInt(registerAddress);
		out.writeParcelable(unit, flags);
		// empty flag
		boolean isNull = value == null;
		// 1 marks a null value. The reader treats any nonzero byte as null.
		out.writeByte((byte) (isNull ? 1 : 0));
		// if not empty write the object
		if (!isNull)
		{
			out.writeFloat(value);
		}
	}

	// the CREATOR has to be defined for making the class parcelable
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public LAParameterFloat createFromParcel(Parcel source)
		{
			// create a new object using the parcel constructor
			return new LAParameterFloat(source);
		}

		@Override
		public LAParameterFloat[] newArray(int size)
		{
			return new LAParameterFloat[size];
		}
	};

	/**
	 * Rebuilds the object from a Parcel written by writeToParcel().
	 */
	public LAParameterFloat(Parcel in)
	{
		// as the fields must be read in the same order as written to parcel the writeToParcel() and the constructor must use the same order
		registerAddress = in.readInt();
		// BitObject's class loader is passed so the nested Parcelable can be found when
		// unparcelling.
		unit = in.readParcelable(BitObject.class.getClassLoader());
		// if the float was empty or not?
		boolean isNull = in.readByte() != 0;
		if (isNull)
		{
			value = null;
		}
		else
		{
			value = in.readFloat();
		}
	}
}
