package ch.hamilton.arcair.device;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hash of a file, as the transfer PC compares it.
 */
public class FileHash {

    public static final String TAG = "FileHash";

    /**
     * Returns the MD5 of the file as 32 hex digits (leading zeros kept), or null if the file
     * can't be read.
     */
    public static String md5HashOfFile(File file) {
        if (file == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(TAG, "can't hash file " + file + ": " + e);
            return null;
        }
    }
}
