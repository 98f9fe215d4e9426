package ch.hamilton.arcair;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import junit.framework.Assert;

/**
 * Equality and hash include the data bytes, so do not call setData while an instance sits in a
 * hash-based collection.
 */
public class ModbusRegister implements Parcelable {
	private final int address;
	private final int length;
	private byte[] data;

	/**
	 * @param address address of the register.
	 * @param length register length in words.
	 */
	public ModbusRegister(int address, int length) {
		this.address = address;
		this.length = length;
	}

	public int getAddress() {
		return address;
	}

	/**
	 * @return Number of words in this register on the sensor
     *
	 * @note The word length of a register for the sensor is in general not the
     *       same as the byte length of the data received from the sensor.
	 */
	public int getLength() {
		return length;
	}

	public int getByteLength() {		
		// Registers with a length of 10 words carry 17 bytes
		return (this.length == 10 ? 17 : this.length * 2);
	}

	public byte[] getData() {
		// Returns a copy, so callers cannot change the stored bytes through it.
		return data == null ? null : Arrays.copyOf(data, data.length);
	}

    /**
     * Assign new data to the register.
     *
     * @param newData the new data to assign.
     */
	public void setData(final byte[] newData) {
        // A null array fails the assertion, so data only returns to null through the Parcel path.
        Assert.assertTrue("new data is null - looks like a mistake happend while getting data from sensor for register " + Integer.toString(address), newData != null);
		// The caller's array is kept without copying, so later changes to it show here.
		data = newData;
	}

	@Override
	public String toString() {
		return "ModbusRegister {" + address + ", " + length + "}: " + Arrays.toString(data);
	}
	
	// Parcelable interface
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(address);
		dest.writeInt(length);
		if (data == null) {
			// -1 marks null data. Write order must match the Parcel constructor exactly.
			dest.writeInt(-1);
		} else {
			dest.writeInt(data.length);
			// writeByteArray adds its own length. The count written before it only sizes the array
			// read back.
			dest.writeByteArray(data);			
		}
	}
	
	public ModbusRegister(Parcel source) {
		address = source.readInt();
		length = source.readInt();
		int dataLength = source.readInt();
		if (dataLength < 0) {
			data = null;
		} else {
			data = new byte[dataLength];
			source.readByteArray(data);
		}
	}

	public static final Creator<ModbusRegister> CREATOR = new Creator<ModbusRegister>() {
		@Override
		public ModbusRegister createFromParcel(Parcel source) {
			return new ModbusRegister(source);
		}

		@Override
		public ModbusRegister[] newArray(int size) {
			return new ModbusRegister[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ModbusRegister that = (ModbusRegister) o;

		if (address != that.address) return false;
		if (length != that.length) return false;
		return Arrays.equals(data, that.data);
	}

	@Override
	public int hashCode() {
		int result = address;
		result = 31 * result + length;
		result = 31 * result + (data != null ? Arrays.hashCode(data) : 0);
		return result;
	}
}
