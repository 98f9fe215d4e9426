/*
 * Plain holder for one sensor's address, visibility, signal strength, name, type, two measured
 * values with units, status, operator level and three capability byte arrays. Equality and hash
 * code use only the address. Two objects with the same address but different readings therefore
 * compare equal, and contains or indexOf on a collection match by address alone.
 */
package ch.hamilton.arcair;

public class Sensor {
    public String address;
    public Integer visible;
    public Integer signalStrength;
    public String name;
    public String type;
    public Float HMG1Value;
    public String HMG1Unit;
    public Float HMG6Value;
    public String HMG6Unit;
    public String status;
    public OperatorLevel operatorLevel;
    public byte[] availCaliPoints;
    public byte[] availParamsCoeffs;
    public byte[] availInterfaces;

        
    /**
     * Protected, so only this package and subclasses can construct one; the arrays are stored as
     * given.
     */
    protected Sensor(String address, Integer visible, Integer signalStrength, String name, String type, Float HMG1Value, String HMG1Unit, 
    				Float HMG6Value, String HMG6Unit, String status, OperatorLevel operatorLevel, byte[] availCaliPoints, 
    				byte[] availParamsCoeffs, byte[] availInterfaces) {
    	super();
    	this.address = address;
    	this.visible = visible;
    	this.signalStrength = signalStrength;
    	this.name = name;
    	this.type = type;
    	this.HMG1Value = HMG1Value;
    	this.HMG1Unit = HMG1Unit;
    	this.HMG6Value = HMG6Value;
    	this.HMG6Unit = HMG6Unit;
    	this.status = status;
    	this.operatorLevel = operatorLevel;
    	this.availCaliPoints = availCaliPoints;
        this.availParamsCoeffs = availParamsCoeffs;
        this.availInterfaces = availInterfaces;
    }


	@Override
    public String toString() {
    	// Null fields print as "null", and each value is joined to its unit without a space, e.g.
    	// 7.0 and "pH" give "7.0pH".
    	return name + " (" + type + "; " + status + "); " + HMG1Value + HMG1Unit + "; " + HMG6Value + HMG6Unit;
    }
	
	@Override
	public boolean equals(Object obj) {
		// Starts true; only the null check, the class check or an address mismatch below clears
		// it.
		boolean equal = true;
		if (this == obj) {
			equal = true;
		} else if (obj == null) {
			equal = false;
		} else if (getClass() != obj.getClass())
			equal = false;
		else {
			Sensor other = (Sensor) obj;

			// Two sensors that both have a null address count as equal.
			if (this.address == null) {
				if (other.address != null) {
					equal = false;
				}
			} else if (!address.equals(other.address))
				equal = false;
		}
		return equal;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the address only, to match equals; a null address gives 31 * 1 + 0 = 31.
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		return result;
	}

	
	
}
