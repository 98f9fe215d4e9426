/*
 * Carries one register's calibration snapshot: oxygen concentration, luminescence shift,
 * temperature and pressure. Only the values come from the caller; the constructor fetches all four
 * units from the app's string resources, so every instance shares the same units under a given
 * resource configuration. Equality and hashing add all eight fields to the superclass's.
 */
package ch.hamilton.arcair;

/**
 * Calibration values with oxygen concentration, luminescence shift, temperature and pressure.
 */
public class CalibrationValues_3 extends CalibrationValues {

    /**
     * Values are boxed and may be null, and both equals and hashCode handle null explicitly.
     */
    final Float oxygenConcentrationValue;
    final String oxygenConcentrationUnit;
    final Float luminescenceShiftValue;
    final String luminescenceShiftUnit;
    final Float temperatureValue;
    final String temperatureUnit;
    final Float pressureValue;
    final String pressureUnit;

    /**
     * Construction reads four resource strings through the HDMmobileApp context, so that context
     * must exist before any instance is built.
     */
    public CalibrationValues_3(final int registerAddress, final Float oxygenConcentrationValue, final Float luminescenceShiftValue, final Float temperatureValue, final Float pressureValue) {
        super();
        this.registerAddress = registerAddress;
        this.oxygenConcentrationValue = oxygenConcentrationValue;
        this.oxygenConcentrationUnit = HDMmobileApp.getContext().getString(R.string.calibration_values_3_oxygen_concentration_unit);
        this.luminescenceShiftValue = luminescenceShiftValue;
        this.luminescenceShiftUnit = HDMmobileApp.getContext().getString(R.string.calibration_values_3_luminescence_shift_unit);
        this.temperatureValue = temperatureValue;
        this.temperatureUnit = HDMmobileApp.getContext().getString(R.string.calibration_values_3_temperature_unit);
        this.pressureValue = pressureValue;
        this.pressureUnit = HDMmobileApp.getContext().getString(R.string.calibration_values_3_pressure_unit);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Units are hashed as well as values, so two snapshots with the same readings hash
        // differently if their resource strings differ, for example after a locale change.
        int result = super.hashCode();
        result = prime * result + ((luminescenceShiftUnit == null) ? 0 : luminescenceShiftUnit.hashCode());
        result = prime * result + ((luminescenceShiftValue == null) ? 0 : luminescenceShiftValue.hashCode());
        result = prime * result + ((oxygenConcentrationUnit == null) ? 0 : oxygenConcentrationUnit.hashCode());
        result = prime * result + ((oxygenConcentrationValue == null) ? 0 : oxygenConcentrationValue.hashCode());
        result = prime * result + ((pressureUnit == null) ? 0 : pressureUnit.hashCode());
        result = prime * result + ((pressureValue == null) ? 0 : pressureValue.hashCode());
        result = prime * result + ((temperatureUnit == null) ? 0 : temperatureUnit.hashCode());
        result = prime * result + ((temperatureValue == null) ? 0 : temperatureValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals runs before the class check, so the inherited fields must agree before any
        // of the eight local fields are looked at.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        CalibrationValues_3 other = (CalibrationValues_3) obj;
        // Each field follows the same null-aware pattern: two nulls match, one null does not, and
        // otherwise String or Float equals decides. Float equals compares bit patterns, so two NaN
        // readings count as equal here.
        if (luminescenceShiftUnit == null) {
            if (other.luminescenceShiftUnit != null)
                return false;
        } else if (!luminescenceShiftUnit.equals(other.luminescenceShiftUnit))
            return false;
        if (luminescenceShiftValue == null) {
            if (other.luminescenceShiftValue != null)
                return false;
        } else if (!luminescenceShiftValue.equals(other.luminescenceShiftValue))
            return false;
        if (oxygenConcentrationUnit == null) {
            if (other.oxygenConcentrationUnit != null)
                return false;
        } else if (!oxygenConcentrationUnit.equals(other.oxygenConcentrationUnit))
            return false;
        if (oxygenConcentrationValue == null) {
            if (other.oxygenConcentrationValue != null)
                return false;
        } else if (!oxygenConcentrationValue.equals(other.oxygenConcentrationValue))
            return false;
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
