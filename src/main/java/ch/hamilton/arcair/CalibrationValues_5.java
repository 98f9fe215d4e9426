/*
 * Pairs a register address with a system time Integer that may be null, extending the superclass
 * equality and hashing over that one field.
 */
package ch.hamilton.arcair;

public class CalibrationValues_5 extends CalibrationValues{
    final Integer systemTime;

    public CalibrationValues_5(int registerAddress, Integer systemTime) {
        this.registerAddress = registerAddress;
        this.systemTime = systemTime;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Integer.hashCode is the value itself, so a systemTime of 5 over a super hash h gives 31
        // * h + 5; null adds 0.
        result = prime * result + ((systemTime == null) ? 0 : systemTime.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        CalibrationValues_5 other = (CalibrationValues_5) obj;
        if (systemTime == null) {
            if (other.systemTime != null)
                return false;
        } else if (!systemTime.equals(other.systemTime))
            return false;
        return true;
    }
}
