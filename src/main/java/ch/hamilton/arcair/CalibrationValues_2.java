/*
 * Carries one register's calibration pressure and salinity, each with a unit supplied by the
 * caller. Unlike the other two calibration record classes, it needs no app context to construct.
 * Equality and hashing extend the superclass's with these four fields and tolerate nulls.
 */
package ch.hamilton.arcair;

/**
 * Calibration values with pressure and salinity.
 */
public class CalibrationValues_2 extends CalibrationValues {

    final String pressureUnit;
    final Float pressureValue;
    final String salinityUnit;
    final Float salinityValue;

    /**
     * Any unit or value may be null; hashCode counts a null as 0, and equals treats two nulls as
     * equal.
     */
    public CalibrationValues_2(final int registerAddress, final String pressureUnit, final Float pressureValue, final String salinityUnit, final Float salinityValue) {
        super();
        this.registerAddress = registerAddress;
        this.pressureUnit = pressureUnit;
        this.pressureValue = pressureValue;
        this.salinityUnit = salinityUnit;
        this.salinityValue = salinityValue;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The four fields are combined in the same order in which equals compares them, so a new
        // field must be added to both methods or equal objects could hash differently.
        result = prime * result + ((pressureUnit == null) ? 0 : pressureUnit.hashCode());
        result = prime * result + ((pressureValue == null) ? 0 : pressureValue.hashCode());
        result = prime * result + ((salinityUnit == null) ? 0 : salinityUnit.hashCode());
        result = prime * result + ((salinityValue == null) ? 0 : salinityValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Superclass fields are compared first, and the class check then prevents a match with
        // another CalibrationValues subclass.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        CalibrationValues_2 other = (CalibrationValues_2) obj;
        if (pressureUnit == null) {
            if (other.pressureUnit != null)
                return false;
        } else if (!pressureUnit.equals(other.pressureUnit))
            return false;
        if (pressureValue == null) {
            if (other.pressureValue != null)
                return false;
        } else if (!pressureValue.equals(other.pressureValue))
            return false;
        if (salinityUnit == null) {
            if (other.salinityUnit != null)
                return false;
        } else if (!salinityUnit.equals(other.salinityUnit))
            return false;
        if (salinityValue == null) {
            if (other.salinityValue != null)
                return false;
        } else if (!salinityValue.equals(other.salinityValue))
            return false;
        return true;
    }
}
