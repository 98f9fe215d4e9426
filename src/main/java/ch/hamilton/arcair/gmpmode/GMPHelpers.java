/*
 * Reads and writes three boolean switches in the app's private shared preferences, and finds the
 * user list file through the transfer PC's file path helper. Each getter returns false when its
 * key was never stored. Each setter commits before it returns, so the next getter call sees the
 * new value. writeJSONToFile turns a JSON object into text and writes it to a given file, for
 * example the user list file.
 */
package ch.hamilton.arcair.gmpmode;

import android.content.Context;
import android.content.SharedPreferences;

import ch.hamilton.arcair.LAConstants;
import ch.hamilton.arcair.device.LATransferPC;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * GMP mode settings, kept in the app's preferences, and the user list that transfer mode brings.
 */
public class GMPHelpers {

    // name of the user list in the lst directory (the PC pushes it in transfer mode)
    public static final String UserListFileName = "userlist";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(LAConstants.PreferencesName, Context.MODE_PRIVATE);
    }

    public static boolean getGMPModeActivated(Context context) {
        return getPreferences(context).getBoolean(LAConstants.StoredGMPModeActivatedKey, false);
    }

    public static void setGMPModeActivated(Context context, boolean activated) {
        // commit() writes synchronously and returns a success flag, which is ignored here. apply()
        // would return before the disk write.
        getPreferences(context).edit().putBoolean(LAConstants.StoredGMPModeActivatedKey, activated).commit();
    }

    public static boolean getHideUnassignedSensors(Context context) {
        return getPreferences(context).getBoolean(LAConstants.StoredHideUnassignedSensorsKey, false);
    }

    public static void setHideUnassignedSensors(Context context, boolean hide) {
        getPreferences(context).edit().putBoolean(LAConstants.StoredHideUnassignedSensorsKey, hide).commit();
    }

    public static boolean getHideOfflineSensors(Context context) {
        return getPreferences(context).getBoolean(LAConstants.StoredHideOfflineSensorsKey, false);
    }

    public static void setHideOfflineSensors(Context context, boolean hide) {
        getPreferences(context).edit().putBoolean(LAConstants.StoredHideOfflineSensorsKey, hide).commit();
    }

    public static File getUserListFile(Context context) {
        // The path is built from the fixed name and the lst file type's data. The file need not
        // exist yet, and gmpUserListExists checks for exactly that.
        return LATransferPC.getPathOfFile(context, UserListFileName, LATransferPC.FileType_lst.getData());
    }

    public static boolean gmpUserListExists(Context context) {
        return getUserListFile(context).exists();
    }

    public static void writeJSONToFile(File file, JSONObject jsonObject) throws IOException {
        // FileWriter replaces any existing content of the file. Try-with-resources closes the
        // writer even when write throws, and the IOException still goes to the caller.
        try (Writer writer = new FileWriter(file)) {
            writer.write(jsonObject.toString());
        }
    }
}
