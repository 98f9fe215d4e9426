/*
 * Keeps the register address a calibration record was read from. Equality and hash code both rest
 * on that address alone, so two records match only when their addresses are the same.
 */
package ch.hamilton.arcair;

/**
 * Base of the calibration records: the register they were read from.
 */
public class CalibrationValues {
    int registerAddress;

    public CalibrationValues() {
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + registerAddress;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass never equals its base or a sibling
        // class, even when the register addresses are the same.
        if (getClass() != obj.getClass())
            return false;
        CalibrationValues other = (CalibrationValues) obj;
        return registerAddress == other.registerAddress;
    }
}
