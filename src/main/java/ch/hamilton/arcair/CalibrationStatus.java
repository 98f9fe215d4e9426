/*
 * Holds one calibration-status register's reading, its unit and 32 status flags, and decides from
 * those flags whether the calibration point tied to that register passed. Equality and hashing
 * look only at unit and value.
 */
package ch.hamilton.arcair;

/**
 * Holds the calibration status bits of one register together with its value and unit.
 */
public class CalibrationStatus {
    public final int registerAddress;
    public final Float value;
    public final String unit;
    public final boolean[] statusBits;
    public final String[] statusStrings;

    public CalibrationStatus(int registerAddress, Float value, String unit, final boolean[] statusBits, final String[] statusStrings) {
        this.registerAddress = registerAddress;
        this.value = value;
        this.unit = unit;
        this.statusBits = statusBits;
        this.statusStrings = statusStrings;
    }

    /**
     * Checks the current calibration if no bits are set.
     */
    public boolean calibrationSuccessful() {
        // Any array other than exactly 32 flags, including null, counts as not successful.
        if (statusBits == null || statusBits.length != 32) {
            return false;
        }

        // -1 marks an address that is none of the six known registers, and such an instance is
        // never reported as successful.
        int offset = -1;
        // TS1 and TS2 share offsets: CP1 checks flags 0–7, CP2 checks 8–15 and CP6 checks 24–28.
        if (registerAddress == LAConstants.hamiltonSensors_Modbus_TS2CalibrationStatus_CP1Register) offset = 0;
        if (registerAddress == LAConstants.hamiltonSensors_Modbus_TS2CalibrationStatus_CP2Register) offset = 8;
        if (registerAddress == LAConstants.hamiltonSensors_Modbus_TS2CalibrationStatus_CP6Register) offset = 24;

        if (registerAddress == LAConstants.hamiltonSensors_Modbus_TS1CalibrationStatus_CP1Register) offset = 0;
        if (registerAddress == LAConstants.hamiltonSensors_Modbus_TS1CalibrationStatus_CP2Register) offset = 8;
        if (registerAddress == LAConstants.hamiltonSensors_Modbus_TS1CalibrationStatus_CP6Register) offset = 24;

        if (offset == -1) {
            return false;
        }
        // Success means every checked flag is false. At offset 24 only five flags are tested, so
        // flags 29–31 never matter; a CP6 status with only flag 30 set still succeeds.
        return !(statusBits[offset] ||
                statusBits[offset + 1] ||
                statusBits[offset + 2] ||
                statusBits[offset + 3] ||
                statusBits[offset + 4] ||
                (offset != 24 && (statusBits[offset + 5] ||
                        statusBits[offset + 6] ||
                        statusBits[offset + 7])));
    }

    /**
     * Reads flag 26 without any null or length check, so it needs at least 27 entries. Flag 26 is
     * also one of the flags the CP6 success check tests.
     */
    public boolean cp6IsInactive() {
        return !statusBits[26];
    }

    /**
     * Register address and flags are left out, so statuses from different registers with the same
     * value and unit are equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((unit == null) ? 0 : unit.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CalibrationStatus other = (CalibrationStatus) obj;
        if (unit == null) {
            if (other.unit != null)
                return false;
        } else if (!unit.equals(other.unit))
            return false;
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }
}
