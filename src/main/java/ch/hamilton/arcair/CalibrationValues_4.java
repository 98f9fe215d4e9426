/*
 * Holds one set of calibration readings for a register address: a phi0 value, a Stern-Volmer value
 * and a reference temperature, each a Float that may be null. The phi0 and temperature unit labels
 * are read from string resources when the object is built. Hashing and equality first go through
 * the inherited state via super, then cover all five fields, so two instances match only when the
 * superclass agrees, the classes are identical and every field is equal or both null.
 */
package ch.hamilton.arcair;

public class CalibrationValues_4 extends CalibrationValues {
    final String phi0Unit;
    final Float phi0Value;
    final Float sternVolmerValue;
    final Float refTemperatureValue;
    final String refTemperatureUnit;

    public CalibrationValues_4(int registerAddress, Float phi0Value, Float sternVolmerValue, Float refTemperatureValue) {
        this.registerAddress = registerAddress;
        this.phi0Value = phi0Value;
        // Needs the application to exist already, since getContext returns the static field set in
        // HDMmobileApp.onCreate; calling getString on a null context would throw.
        this.phi0Unit = HDMmobileApp.getContext().getString(R.string.calibration_values_4_phi0_unit);
        this.sternVolmerValue = sternVolmerValue;
        this.refTemperatureValue = refTemperatureValue;
        this.refTemperatureUnit = HDMmobileApp.getContext().getString(R.string.calibration_values_4_ref_temperature_unit);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Each field folds in as result = 31 * result + hash, and a null field counts as 0; e.g.
        // with a super hash of 1 and all fields null the result is 31^5 = 28629151.
        int result = super.hashCode();
        result = prime * result + ((phi0Unit == null) ? 0 : phi0Unit.hashCode());
        result = prime * result + ((phi0Value == null) ? 0 : phi0Value.hashCode());
        result = prime * result + ((refTemperatureUnit == null) ? 0 : refTemperatureUnit.hashCode());
        result = prime * result + ((refTemperatureValue == null) ? 0 : refTemperatureValue.hashCode());
        result = prime * result + ((sternVolmerValue == null) ? 0 : sternVolmerValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // The exact class check means an instance never equals an object of another
        // CalibrationValues subclass, even one with equal inherited state.
        if (getClass() != obj.getClass())
            return false;
        CalibrationValues_4 other = (CalibrationValues_4) obj;
        if (phi0Unit == null) {
            if (other.phi0Unit != null)
                return false;
        } else if (!phi0Unit.equals(other.phi0Unit))
            return false;
        if (phi0Value == null) {
            if (other.phi0Value != null)
                return false;
        } else if (!phi0Value.equals(other.phi0Value))
            return false;
        if (refTemperatureUnit == null) {
            if (other.refTemperatureUnit != null)
                return false;
        } else if (!refTemperatureUnit.equals(other.refTemperatureUnit))
            return false;
        if (refTemperatureValue == null) {
            if (other.refTemperatureValue != null)
                return false;
        } else if (!refTemperatureValue.equals(other.refTemperatureValue))
            return false;
        if (sternVolmerValue == null) {
            if (other.sternVolmerValue != null)
                return false;
        } else if (!sternVolmerValue.equals(other.sternVolmerValue))
            return false;
        return true;
    }
}
