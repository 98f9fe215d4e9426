/*
 * Immutable value that pairs a characteristic UUID string with a Modbus register number and a byte
 * payload, so a write can be queued and compared. Equality and hashing use all three fields, and
 * the byte array is compared by content, not by reference.
 */
package ch.hamilton.arcair.device;

import java.util.Arrays;

import junit.framework.Assert;

public class CharacteristicQueueObject {

	private final String characteristicUUID;
	private final int modbusRegister;
	private final byte[] data;

	/**
	 * The UUID must be non-null and the register zero or greater; otherwise junit's Assert throws
	 * before any field is set. The data may be null.
	 */
	public CharacteristicQueueObject(String characteristicUUID, int modbusRegister, byte[] data) {
		Assert.assertNotNull("characteristic UUID is null", characteristicUUID);
		Assert.assertTrue("modbus register is negative", modbusRegister >= 0);

		this.modbusRegister = modbusRegister;
		this.data = data;
		this.characteristicUUID = characteristicUUID;
	}

	public int getModbusRegister() {
		return modbusRegister;
	}

	public byte[] getData() {
		return data;
	}

	public String getCharacteristicUUID() {
		return characteristicUUID;
	}

	@Override
	public String toString() {
		return "Characteristic UUID: " + getCharacteristicUUID() + "\nmodbusRegister: " + modbusRegister
		    + "\ndata: " + (data != null ? data : "");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		CharacteristicQueueObject that = (CharacteristicQueueObject) o;

		if (modbusRegister != that.modbusRegister) {
			return false;
		}
		if (!characteristicUUID.equals(that.characteristicUUID)) {
			return false;
		}
		// Arrays.equals compares element by element and treats two null arrays as equal, so
		// objects built from separate but identical byte arrays are equal.
		if (!Arrays.equals(data, that.data)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the fields with the usual 31-multiplier scheme over the same fields equals
		// uses; a null payload adds 0, so equal objects always hash alike.
		int result = modbusRegister;
		result = 31 * result + (data != null ? Arrays.hashCode(data) : 0);
		result = 31 * result + characteristicUUID.hashCode();
		return result;
	}
}
