/*
 * One entry of the user list, held in final fields and made Parcelable so it can travel between
 * activities inside an Intent. writeToParcel writes the four fields in a fixed order, and CREATOR
 * reads them back in that same order to build a new instance.
 */
package ch.hamilton.arcair.gmpmode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user of the GMP user list: id, name, level-S password and the measuring points the user sees.
 */
public class GMPUser implements Parcelable {

    private final String userID;
    private final String name;
    private final int opLevelSPassword;
    private final String[] visibleMeasuringPointIDs;

    public GMPUser(String userID, String name, int opLevelSPassword, String[] visibleMeasuringPointIDs) {
        this.userID = userID;
        this.name = name;
        this.opLevelSPassword = opLevelSPassword;
        this.visibleMeasuringPointIDs = visibleMeasuringPointIDs;
    }

    public String getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public int getOpLevelSPassword() {
        return opLevelSPassword;
    }

    public String[] getVisibleMeasuringPointIDs() {
        return visibleMeasuringPointIDs;
    }

    // implement parcelable
    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userID);
        out.writeString(name);
        out.writeInt(opLevelSPassword);
        // The array is written with its length, which lets createFromParcel rebuild it with
        // createStringArray.
        out.writeStringArray(visibleMeasuringPointIDs);
    }

    public static final Parcelable.Creator<GMPUser> CREATOR = new Parcelable.Creator<GMPUser>() {
        @Override
        public GMPUser createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in the order string,
            // string, int, array. This matches writeToParcel, and reordering either side shifts
            // every field after the change.
            return new GMPUser(in.readString(), in.readString(), in.readInt(), in.createStringArray());
        }

        @Override
        public GMPUser[] newArray(int size) {
            return new GMPUser[size];
        }
    };
}
