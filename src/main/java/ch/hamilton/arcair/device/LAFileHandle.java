/*
 * Wraps one existing file for either reading or writing and tracks its lifecycle in a small state
 * machine. The constructor opens exactly one stream for the requested state, and readData and
 * writeData demand that state. close moves a reading handle to Closed but a writing handle to
 * Unverified, and verify then compares the file's MD5 with an expected digest, deletes the file on
 * mismatch and leaves the handle Closed. Misuse is reported through JUnit assertions rather than
 * checked exceptions.
 */
package ch.hamilton.arcair.device;

import android.util.Log;

import ch.hamilton.arcair.LAHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.Assert;

public class LAFileHandle
{
    private static final String TAG = "LAFileHandle";

    /**
     * The file this handle reads, writes, hashes and may delete; fixed for the handle's lifetime.
     */
    public final File                path;
    private FileInputStream          fileInputStream;
    private FileOutputStream         fileOutputStream;
    /**
     * Kept in step with the streams: fileInputStream is non-null only in OpenForReading and
     * fileOutputStream only in OpenForWriting.
     */
    private LAFileHandleState        state;

    /**
     * Unverified marks a file that has been written and closed but whose content verify has not
     * yet checked.
     */
    public enum LAFileHandleState {
        Closed, Unverified, OpenForReading, OpenForWriting;
    }

    public LAFileHandleState getState()
    {
        return state;
    }



    /**
     * The path must already name a regular file; opening it for writing uses FileOutputStream
     * without append, so existing content is truncated. Stream failures surface as
     * FileNotFoundException.
     */
    public LAFileHandle(File path_, LAFileHandleState initialState) throws FileNotFoundException
    {
        Assert.assertTrue("can't create fileHandle to null path",
                          path_ != null);
        Assert.assertTrue("file doesn't exist at path",
                          path_.exists() && path_.isFile());

        path = path_;

        if (initialState == LAFileHandleState.OpenForReading) {
            fileInputStream = new FileInputStream(path);
            fileOutputStream = null;
            state = LAFileHandleState.OpenForReading;
        }
        else if (initialState == LAFileHandleState.OpenForWriting) {
            fileInputStream = null;
            fileOutputStream = new FileOutputStream(path_);
            state = LAFileHandleState.OpenForWriting;
        }
        else {
            Assert.assertTrue("invalid state to which the fileHandle should be set to: "+initialState, false);
            fileInputStream = null;
            fileOutputStream = null;
            state = LAFileHandleState.Closed;
        }
    }

    /**
     * Returns FileInputStream.read's count, which may be smaller than length and is -1 at end of
     * file, so a caller wanting length bytes must loop.
     */
    public int readData(byte[] targetBuffer, int offset, int length) throws IOException
    {
        Assert.assertSame("invalid state", LAFileHandleState.OpenForReading, state);
        Assert.assertNotNull(fileInputStream);

        return fileInputStream.read(targetBuffer, offset, length);
    }

    public void writeData(byte[] data) throws IOException
    {
        Assert.assertSame("invalid state", LAFileHandleState.OpenForWriting, state);
        Assert.assertNotNull(fileOutputStream);

        fileOutputStream.write(data);
    }

    public void writeData(byte[] buf, int offset, int count) throws IOException
    {
        Assert.assertSame("invalid state", LAFileHandleState.OpenForWriting, state);
        Assert.assertNotNull(fileOutputStream);

        fileOutputStream.write(buf, offset, count);
    }

    /**
     * A written file goes to Unverified rather than Closed, so only verify brings it to Closed;
     * closing an Unverified handle again changes nothing.
     */
    public void close() throws IOException
    {
        if (state == LAFileHandleState.OpenForReading) {
            Assert.assertNotNull(fileInputStream);
            fileInputStream.close();
            fileInputStream = null;
            state = LAFileHandleState.Closed;
        }
        else if (state == LAFileHandleState.OpenForWriting) {
            Assert.assertNotNull(fileOutputStream);
            fileOutputStream.close();
            fileOutputStream = null;
            state = LAFileHandleState.Unverified;
        }
        else if (state == LAFileHandleState.Unverified) {
            // do nothing
        }
        else {
            Assert.assertTrue("closing: invalid state: "+state,
                              false);
            fileInputStream = null;
            fileOutputStream = null;
            state = LAFileHandleState.Closed;
        }
    }

    /**
     * The correct md5 sum is checked. <br>
     * If verification fails, the file is removed from disk.
     *
     * @return true if verification was successfull, false if something went wrong.
     */
    public boolean verify(byte[] expectedMD5Sum)
    {
        if (state != LAFileHandleState.Unverified) {
            Log.i(TAG, "file already verified");
        }

        Assert.assertTrue("can't verify file because state is not unverified or closed; current state: "+state,
                          state == LAFileHandleState.Unverified || state == LAFileHandleState.Closed);
        Assert.assertNotNull(expectedMD5Sum);

        // A null hash is replaced by an empty string so the padding and conversion below still
        // run.
        String md5_localAsString_unpadded = FileHash.md5HashOfFile(path);
        if (md5_localAsString_unpadded == null) {
            md5_localAsString_unpadded = "";
        }

        // Widened to 32 characters, the hex length of a 16-byte MD5 digest, then turned into bytes
        // that are compared byte for byte with the expected sum.
        String md5_localAsString = LAHelpers.paddingStringWithWhiteSpaces(md5_localAsString_unpadded, 32);
        byte[] md5_local = LAHelpers.hexStringToByteArray(md5_localAsString);

        boolean md5SumsMatch = false;
        if (Arrays.equals(expectedMD5Sum, md5_local)) {
            md5SumsMatch = true;
        }

        // On mismatch the file is removed from disk; a failed delete trips the assertion instead
        // of returning false.
        if (!md5SumsMatch) {
            if (path.exists()) {
                boolean didRemoveFile = path.delete();
                Assert.assertTrue("LAFileHandle.verify file not deleted - unhandled",
                                  didRemoveFile);
                Log.d(TAG, "file deleted because md5 hashes don't match");
            }
            else {
                Log.d(TAG, "md5 hashes don't match, but file not deleted because it doesn't exist");
            }
        }

        // Whether or not the sums matched, the handle ends Closed, which verify still accepts if
        // called again.
        state = LAFileHandleState.Closed;

        return md5SumsMatch;
    }
}
