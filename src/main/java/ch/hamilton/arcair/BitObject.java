package ch.hamilton.arcair;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Arrays;

import junit.framework.Assert;

/**
 * This class pairs a raw code from the device with the description that is displayed for it.
 * The description attribute is the one displayed in the GUI,
 * the code attribute is the one from the device that is represented.
 */
public class BitObject implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    public final byte[] code;
    public final String description;

    /**
     * Constructor, a new entry is made that is shown in the GUI and represented as code
     * towards the sensor.
     */
    public BitObject(final byte[] _code, String _description) {
        // Both fields are asserted non-null because equals and hashCode dereference them without
        // checks.
        Assert.assertNotNull(_code);
        Assert.assertNotNull(_description);
        code = _code;
        description = _description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final @NonNull
    Creator CREATOR = new Creator() {
        public BitObject createFromParcel(@NonNull Parcel in) {
            return new BitObject(in);
        }

        public BitObject[] newArray(int size) {
            return new BitObject[size];
        }
    };

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The length goes first so the Parcel constructor can size the array before readByteArray
        // fills it. Both sides must keep this field order.
        dest.writeInt(code.length);
        dest.writeByteArray(code);
        dest.writeString(description);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: length, bytes, description.
     */
    public BitObject(@NonNull Parcel in) {
        int _code_length = in.readInt();
        code = new byte[_code_length];
        in.readByteArray(code);
        description = in.readString();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final BitObject bitObject = (BitObject) o;

        // Compares the array contents, so two objects decoded from the same bytes are equal.
        return Arrays.equals(code, bitObject.code) && description.equals(bitObject.description);

    }

    @Override
    public int hashCode() {
        // Arrays.hashCode matches the Arrays.equals used in equals, so equal objects hash alike.
        int result = Arrays.hashCode(code);
        result = 31 * result + description.hashCode();
        return result;
    }
}
