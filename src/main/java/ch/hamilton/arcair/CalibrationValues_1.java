/*
 * Carries the calibration record of one register: a temperature with a unit supplied by the
 * caller, a calibration count, and operating hours whose unit is looked up from the app's string
 * resources. Equality and hashing build on the superclass's and then compare every field declared
 * here.
 */
package ch.hamilton.arcair;

/**
 * Calibration values with temperature, calibration count and operating hours.
 */
public class CalibrationValues_1 extends CalibrationValues {

    final String temperatureUnit;
    final Float temperatureValue;
    final Integer calibrationCount;
    final Float operatingHoursValue;
    final String operatingHoursUnit;

    /**
     * registerAddress is stored in the inherited field, not in a field of this class.
     */
    public CalibrationValues_1(final int registerAddress, final String temperatureUnit, final Float temperatureValue, final Integer calibrationCount, final Float operatingHoursValue) {
        super();
        this.registerAddress = registerAddress;
        this.temperatureUnit = temperatureUnit;
        this.temperatureValue = temperatureValue;
        this.calibrationCount = calibrationCount;
        this.operatingHoursValue = operatingHoursValue;

        // The app context from HDMmobileApp must be available when the object is built, because
        // the unit string is read here rather than passed in.
        this.operatingHoursUnit = HDMmobileApp.getContext().getString(R.string.calibration_values_1_operating_hours_unit);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starting from the superclass hash keeps the inherited fields in the hash, consistent
        // with equals calling super.equals.
        int result = super.hashCode();
        result = prime * result + ((calibrationCount == null) ? 0 : calibrationCount.hashCode());
        result = prime * result + ((operatingHoursUnit == null) ? 0 : operatingHoursUnit.hashCode());
        result = prime * result + ((operatingHoursValue == null) ? 0 : operatingHoursValue.hashCode());
        result = prime * result + ((temperatureUnit == null) ? 0 : temperatureUnit.hashCode());
        result = prime * result + ((temperatureValue == null) ? 0 : temperatureValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The superclass comparison runs first. The getClass test after it keeps other
        // CalibrationValues subclasses from matching even when the superclass parts agree.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        CalibrationValues_1 other = (CalibrationValues_1) obj;
        if (calibrationCount == null) {
            if (other.calibrationCount != null)
                return false;
        } else if (!calibrationCount.equals(other.calibrationCount))
            return false;
        // Because the hours unit comes from resources, two records with identical values built
        // under different resource configurations compare unequal.
        if (operatingHoursUnit == null) {
            if (other.operatingHoursUnit != null)
                return false;
        } else if (!operatingHoursUnit.equals(other.operatingHoursUnit))
            return false;
        if (operatingHoursValue == null) {
            if (other.operatingHoursValue != null)
                return false;
        } else if (!operatingHoursValue.equals(other.operatingHoursValue))
            return false;
        if (temperatureUnit == null) {
            if (other.temperatureUnit != null)
                return false;
        } else if (!temperatureUnit.equals(other.temperatureUnit))
            return false;
        if (temperatureValue == null) {
            if (other.temperatureValue != null)
                return false;
        } else if (!temperatureValue.equals(other.temperatureValue))
            return false;
        return true;
    }
}
