/*
 * Serves a PC that talks to the phone over a BLE transfer service: it answers commands to list,
 * size, hash and delete files kept in one directory per file type under the app's files directory,
 * and it moves whole files in both directions. Commands arrive as notifications and are dispatched
 * on their first byte. Each command's handler builds its response packet, and writeDataToPC sends
 * it with at most one write in flight, queuing the rest until the write-completed callback. Both
 * transfer directions move 18-byte payloads in windows of eight packets with 8-bit indices that
 * wrap from 255 to 0, and they share one set of fields: file handle, packet counts and window
 * index. An ongoing transfer is aborted and its partial upload removed when any command arrives
 * other than the two window acknowledgements and the upload hash, or when the link drops.
 */
package ch.hamilton.arcair.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import ch.hamilton.arcair.LAHelpers;

import com.bluekitchen.btstack.BD_ADDR;
import com.bluekitchen.btstack.BTstack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

/**
 * Uses members it inherits rather than declares here (appContext, device, runOnUIThread,
 * getAddress) and is driven entirely through the laBLEDevice callbacks near the end.
 */
public class LATransferPC extends HamiltonDevice {

    // util stuff
    private static final String TAG = "LATransferPC";
    /**
     * Sent to the PC as a 4-byte integer after the 0xA0 code.
     */
    private static final int ProtocolVersion = 1;


    // data for command codes
    private static final byte ProtocolVersionRequestCommandCodeData         = 0x20; //32
    /**
     * Most response codes are the request code with the high bit set, for example 0x20 becomes
     * 0xA0, 0x35 becomes 0xB5 and 0x52 becomes 0xD2.
     */
    private static final byte ProtocolVersionResponseCommandCodeData        = (byte)0xA0; //160

    private static final byte DeviceNameRequestCommandCodeData          = 0x30; //48
    private static final byte DeviceNameResponseCommandCodeData         = (byte)0xB0; //176

    private static final byte FileListCountRequestCommandCodeData       = 0x35; //53
    private static final byte FileListCountResponseCommandCodeData      = (byte)0xB5; //181

    private static final byte FileListNamesRequestCommandCodeData       = 0x36; //54
    private static final byte FileListNamesResponseCommandCodeData      = (byte)0xB6; //182

    private static final byte FileListNameWithAttributesRequestCommandCodeData = 0x38; //56
    private static final byte FileListNameWithAttributesResponseCommandCodeData = (byte)0xB8; //184

    private static final byte FileSizeRequestCommandCodeData            = 0x37; //55
    private static final byte FileSizeResponseCommandCodeData           = (byte)0xB7; //183

    private static final byte FileRequestCommandCodeData                = 0x31; //49
    /**
     * Outgoing data packets and the PC's window acknowledgement both use 0xB1; the dispatcher
     * therefore treats every incoming 0xB1 as an acknowledgement (FileResponse2).
     */
    private static final byte FileResponse1CommandCodeData              = (byte)0xB1; //177
    /**
     * Error packets are three bytes: this code, a packet index or zero, and one of the error types
     * below.
     */
    private static final byte FileResponse1ErrorCommandCodeData         = (byte)0xB3; //179
    private static final byte FileResponse2CommandCodeData              = (byte)0xB1; //177

    private static final byte FileHashRequestCommandCodeData            = 0x32; //50
    private static final byte FileHashResponseCommandCodeData           = (byte)0xB2; //178

    private static final byte DeleteFileOnSmartphoneRequestCommandCodeData  = 0x40; //64
    private static final byte DeleteFileOnSmartphoneResponseCommandCodeData = (byte)0xC0; //192

    private static final byte FileTransferToSmartphoneRequestCommandCodeData  = 0x50; //80
    private static final byte FileTransferToSmartphoneResponse1CommandCodeData = (byte)0xD0; //208
    /**
     * Data packets of an upload from the PC carry this code; each completed window is answered
     * with 0xD1 (Response3).
     */
    private static final byte FileTransferToSmartphoneResponse2CommandCodeData = 0x51; //81
    private static final byte FileTransferToSmartphoneResponse3CommandCodeData = (byte)0xD1; //209

    private static final byte SendFileHashOfLocalFileToSmartphoneRequestCommandCodeData = 0x52; //82
    private static final byte SendFileHashOfLocalFileToSmartphoneResponseCommandCodeData = (byte)0xD2; //210

    // auxiliary data for command codes
    private static final byte FileTypeData_notExist = (byte)0xFF; //255

    /**
     * Third byte of a 0xB3 error packet.
     */
    private static final byte FileResponse1ErrorTypeFileNotFoundData = 0x01; //1
    private static final byte FileResponse1ErrorTypeIOExceptionData = 0x02; //2

    /**
     * Status byte of the PC's 0xB1 acknowledgement; any value other than success makes the current
     * window go out again.
     */
    private static final byte FileResponse2SuccessStatusData        = 0x00; //0
    private static final byte FileResponse2WindowFailedStatusData   = 0x01; //1

    /**
     * Written to byte 10 of the 18-byte delete response.
     */
    private static final byte DeleteFileStatusSuccessData   = 0x00; //0
    private static final byte DeleteFileStatusNotExistData  = (byte)0xFF; //255
    private static final byte DeleteFileStatusErrorData     = (byte)0xF0; //240

    /**
     * Byte 10 of the reply to an upload request: ready means a new file was created, override
     * means an existing file will be written.
     */
    private static final byte FileTransferToSmartphoneResponse1ReadyStatusData = 0x00; //0
    private static final byte FileTransferToSmartphoneResponse1OverrideStatusData = 0x10; //16
    private static final byte FileTransferToSmartphoneResponse1ErrorWhilePreparingStatusData = (byte)0xFF; //255

    private static final byte FileTransferToSmartphoneResponse3SuccessStatusData           = 0x00; //0
    private static final byte FileTransferToSmartphoneResponse3WindowFailedStatusData      = 0x01; //1

    /**
     * Byte 10 of the reply after the PC sends the hash of an uploaded file.
     */
    private static final byte SendFileHashOfLocalFileToSmartphoneMatchStatusData    = 0x00; //0
    private static final byte SendFileHashOfLocalFileToSmartphoneNoMatchStatusData   = 0x01; //1

    // file types
    private static final LAFileType FileType_sta = new LAFileType("sta", "txt", (byte)0x01);
    /**
     * The byte argument is what getData returns and what requests carry in their type field; the
     * two string arguments supply the directory name and extension that the path helpers look up.
     */
    private static final LAFileType FileType_dat = new LAFileType("dat", "txt", (byte)0x02);

    public static final LAFileType FileType_cal = new LAFileType("cal", "cal", (byte)0x03);
    public static final LAFileType FileType_cmu = new LAFileType("cmu", "cmu", (byte)0x04);
    public static final LAFileType FileType_ver = new LAFileType("ver", "ver", (byte)0x05);
    public static final LAFileType FileType_lst = new LAFileType("lst", "lst", (byte)0x06);
    public static final LAFileType FileType_con = new LAFileType("con", "con", (byte)0x07);

    /**
     * Though private, this type still gets its own directory in setupDirectories and is accepted
     * by both path helpers.
     */
    private static final LAFileType FileType_pro = new LAFileType("pro", "pro", (byte)0xA0);
    public static final LAFileType FileType_upc = new LAFileType("upc", "upc", (byte)0xA2);

    // directory setup
    public static void setupDirectories(Context context) {

        // Each of these nine types gets its own directory, and the path helpers accept exactly
        // this set of type bytes.
        LAFileType fileTypes[] = {FileType_sta, FileType_dat, FileType_cal, FileType_cmu, FileType_ver, FileType_lst, FileType_con, FileType_pro, FileType_upc};

        for (LAFileType aFileType : fileTypes) {

            // Null only for a type byte outside the helper's chain, which none of these nine is;
            // the junit assertion throws instead of returning quietly.
            File dirPath = getPathOfDirectoryToFileTypeData(context, aFileType.getData());
            Assert.assertNotNull("can't create directory for unknown file type", dirPath);

            // mkdirs also creates missing parents; when the path already exists it is left alone.
            if (!dirPath.exists()) {
                boolean success = dirPath.mkdirs();
                Assert.assertTrue("dir couldn't be created", success);
            }
            // Checked even when the path already existed, so a plain file sitting at a directory's
            // path fails this assertion.
            boolean isDir = dirPath.isDirectory();
            Assert.assertTrue(isDir);

        }

        Log.i(TAG, "directory setup for file transfer finished");

    }

    // helpers
    private static File getPathOfDirectoryToFileTypeData(Context context, byte fileTypeData) {

        // documents folder
        File docDir = context.getFilesDir();
        // All type directories are direct children of the app's private files directory.
        String dirName = docDir.getAbsolutePath() + File.separator;

        // filter for file type
        if (fileTypeData == FileType_sta.getData()) {
            dirName = dirName + LATransferPC.FileType_sta.getDirectoryName();
        }
        else if (fileTypeData == FileType_dat.getData()) {
            dirName = dirName + LATransferPC.FileType_dat.getDirectoryName();
        }
        else if (fileTypeData == FileType_cal.getData()) {
            dirName = dirName + LATransferPC.FileType_cal.getDirectoryName();
        }
        else if (fileTypeData == FileType_cmu.getData()) {
            dirName = dirName + LATransferPC.FileType_cmu.getDirectoryName();

        }
        else if (fileTypeData == FileType_ver.getData()) {
            dirName = dirName + LATransferPC.FileType_ver.getDirectoryName();
        }
        else if (fileTypeData == FileType_lst.getData()) {
            dirName = dirName + LATransferPC.FileType_lst.getDirectoryName();
        }
        else if (fileTypeData == FileType_con.getData()) {
            dirName = dirName + LATransferPC.FileType_con.getDirectoryName();
        }
        else if (fileTypeData == FileType_pro.getData()) {
            dirName = dirName + LATransferPC.FileType_pro.getDirectoryName();
        }
        else if (fileTypeData == FileType_upc.getData()) {
            dirName = dirName + LATransferPC.FileType_upc.getDirectoryName();
        }
        else {
            // Callers treat null as "no such type": listings report 0xFF, file lookups report not
            // found.
            Log.e(TAG, "unknown file type: " + LAHelpers.byteArrayToHexString(new byte[]{fileTypeData}));
            return null;
        }

        // Only a path object is built here; nothing is created or checked on disk.
        return new File(dirName);
    }

    /**
     * Builds directory + name + "." + extension for the type, so a name "A1" for a type with
     * directory D and extension E becomes filesDir/D/A1.E; returns null for an unknown type or for
     * a name that would leave that directory.
     */
    public static File getPathOfFile(Context context, String _fileName, byte fileTypeData) {

        // directory
        File dirPath = getPathOfDirectoryToFileTypeData(context, fileTypeData);

        // file name
        String fileNameWithExtension = _fileName + ".";

        // The type chain repeats the one in getPathOfDirectoryToFileTypeData, so an unknown type
        // returns null here before dirPath, which would be null, is used.
        if (fileTypeData == FileType_sta.getData()) {
            fileNameWithExtension = fileNameWithExtension + LATransferPC.FileType_sta.getExtension();
        }
        else if (fileTypeData == FileType_dat.getData()) {
            fileNameWithExtension = fileNameWithExtension + LATransferPC.FileType_dat.getExtension();
        }
        else if (fileTypeData == LATransferPC.FileType_cal.getData()) {
            fileNameWithExtension = fileNameWithExtension + LATransferPC.FileType_cal.getExtension();
        }
        else if (fileTypeData == LATransferPC.FileType_cmu.getData()) {
            fileNameWithExtension = fileNameWithExtension + LATransferPC.FileType_cmu.getExtension();
        }
        else if (fileTypeData == LATransferPC.FileType_ver.getData()) {
            fileNameWithExtension = fileNameWithExtension + LATransferPC.FileType_ver.getExtension();
        }
        else if (fileTypeData == LATransferPC.FileType_lst.getData()) {
            fileNameWithExtension = fileNameWithExtension + LATransferPC.FileType_lst.getExtension();
        }
        else if (fileTypeData == LATransferPC.FileType_con.getData()) {
            fileNameWithExtension = fileNameWithExtension + LATransferPC.FileType_con.getExtension();
        }
        else if (fileTypeData == LATransferPC.FileType_pro.getData()) {
            fileNameWithExtension = fileNameWithExtension + LATransferPC.FileType_pro.getExtension();
        }
        else if (fileTypeData == FileType_upc.getData()) {
            fileNameWithExtension = fileNameWithExtension + LATransferPC.FileType_upc.getExtension();
        }
        else {
            Log.e(TAG, "unknown file type: " + LAHelpers.byteArrayToHexString(new byte[]{fileTypeData}));
            return null;
        }

        // Concatenating dirPath uses File.toString, which is the absolute path built above.
        String fname = dirPath + File.separator + fileNameWithExtension;

        File path = new File(fname);

        // Rejects names such as "../x", whose parent resolves to the files directory, or "sub/x",
        // whose parent is one level too deep; both resolve to a parent other than the type
        // directory.
        if (!isDirectChildOfDirectory(dirPath, path)) {
            Log.e(TAG, "invalid file name: " + _fileName);
            return null;
        }

        return path;
    }

    /**
     * True only when the file's canonical parent is the canonical directory itself, not a deeper
     * descendant.
     */
    private static boolean isDirectChildOfDirectory(File dir, File file) {

        if (dir == null || file == null) {
            return false;
        }

        try {
            // Canonical paths resolve "." and "..", and symbolic links, before the comparison, so
            // textual tricks in the name cannot pass.
            File canonicalDir = dir.getCanonicalFile();
            File canonicalParent = file.getCanonicalFile().getParentFile();
            // getParentFile is null for a root path, which is never a child here.
            return canonicalParent != null && canonicalParent.equals(canonicalDir);
        } catch (IOException e) {
            // Any failure to resolve either path counts as "not a child", so the caller returns
            // null.
            return false;
        }
    }

    /**
     * Reads the local Bluetooth adapter's name; returns null when the device has no adapter.
     */
    public static String getDeviceName() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            return null;
        }

        return bluetoothAdapter.getName();
    }

    // packets send to computer
    private void processProtocolVersionRequest(byte[] data) {

        // Only the command byte is needed; shorter packets get no reply.
        if (data == null || data.length < 1) {
            return;
        }

        // create packet
        byte packetSize = 1 + 4;
        // Five bytes: 0xA0 followed by the protocol version as a 4-byte integer.
        byte packet[] = new byte[packetSize];
        packet[0] = ProtocolVersionResponseCommandCodeData;

        // add protocol version
        byte protocolVersionData[] = LAHelpers.intToByteArray(ProtocolVersion);
        // Copies exactly four bytes, so intToByteArray must yield at least four.
        System.arraycopy(protocolVersionData, 0, packet, 1, 4);

        // send cmd code and version
        writeDataToPC(packet);
    }

    private void processDeviceNameRequest(byte[] data) {

        if (data == null || data.length < 1) {
            return;
        }

        // create packet
        byte packetSize = 1 + 19;
        // Twenty bytes: 0xB0 plus a fixed 19-byte name field.
        byte packet[] = new byte[packetSize];
        packet[0] = DeviceNameResponseCommandCodeData;

        // add device name
        String name = getDeviceName();

        if (name == null) {
            // Without an adapter the name field carries only padding.
            name = "";
        }

        // Exactly 19 bytes are copied; the padded string must encode to at least that many.
        byte deviceNameData[] = LAHelpers.asciiStringToByteArray(LAHelpers.paddingStringWithWhiteSpaces(name, 19));
        System.arraycopy(deviceNameData, 0, packet, 1, 19);

        // send cmd code and device name
        writeDataToPC(packet);

    }

    private void processFileListCountRequest(byte[] data) {

        // Expects [0x35, type]; the reply is [0xB5, type or 0xFF, 4-byte count].
        if (data == null || data.length < 2) {
            return;
        }

        // evaluate file type and get directory
        byte fileTypeData = data[1];
        // The directory path is derived from the type alone; existence is not checked before
        // listing.
        File dirPath = getPathOfDirectoryToFileTypeData(appContext, fileTypeData);

        if (dirPath == null) {
            // create packet
            byte packetSize = 2 + 4;
            byte packet[] = new byte[packetSize];
            packet[0] = FileListCountResponseCommandCodeData;
            // An unknown type is answered with 0xFF in the type slot and a zero count rather than
            // being ignored.
            packet[1] = FileTypeData_notExist;

            // add file count
            byte countData[] = {0x00, 0x00, 0x00, 0x00};
            System.arraycopy(countData, 0, packet, 2, 4);

            // send response
            writeDataToPC(packet);

        }
        else {
            // get file list
            String dirContent[] = dirPath.list();

            // create packet
            byte packetSize = 2 + 4;
            // The count covers every entry in the directory, matching the indices the name
            // listings accept.
            byte packet[] = new byte[packetSize];
            packet[0] = FileListCountResponseCommandCodeData;
            packet[1] = fileTypeData;

            // add file count
            byte countData[] = LAHelpers.intToByteArray(dirContent.length);
            // Count goes into bytes 2 to 5.
            System.arraycopy(countData, 0, packet, 2, 4);

            // send response
            writeDataToPC(packet);
        }

    }

    /**
     * Request is [0x36, type1, index1] with an optional second pair at bytes 3 and 4; the reply
     * holds one or two entries of a type byte and an 8-byte name.
     */
    private void processFileListNamesRequest(byte[] data) {

        if (data == null || data.length < 3) {
            return;
        }

        // evaluate file type and get directory
        byte fileTypeData1 = data[1];
        // Each call lists and sorts the directory afresh, so indices stay valid only while the
        // directory is unchanged between requests.
        File dirPath = getPathOfDirectoryToFileTypeData(appContext, fileTypeData1);
        String[] dirContent = null;

        if (dirPath != null) {
            // get file list
            dirContent = dirPath.list();

            // sort file entries
            Comparator<String> alphabeticalComparator = new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    // Sorts case-insensitively and breaks ties with case-sensitive order so the
                    // ordering is deterministic: "ABC" comes before "abc" because 'A' (65) is less
                    // than 'a' (97).
                    int res = String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
                    if (res == 0) {
                        res = s1.compareTo(s2);
                    }
                    return res;
                }
            };

            // The attribute listing sorts with the same rule, so an index means the same file in
            // both commands.
            Arrays.sort(dirContent, alphabeticalComparator);
        }

        // create packet
        byte packetSize = 0;
        // 19 bytes when the request carries a second pair (length 5 or more), otherwise 10 bytes.
        if (data.length >= 5) {
            packetSize = 1 + 1 + 8 + 1 + 8;
        } else {
            packetSize = 1 + 1 + 8;
        }

        byte packet[] = new byte[packetSize];
        packet[0] = FileListNamesResponseCommandCodeData;

        boolean noFilesInEntry = false;

        // The same byte as data[2], read as unsigned.
        int fileIndex1 = LAHelpers.byteToUInt8(LAHelpers.subdataInRange(data, 2, 1)[0]);

        // A missing directory listing or an index past the end both produce the error entry for
        // this slot.
        if (dirContent == null
                || fileIndex1 < 0 || fileIndex1 >= dirContent.length) {
            noFilesInEntry = true;
        }

        if (!noFilesInEntry) {
            // add file type
            packet[1] = fileTypeData1;

            // add first file name
            String fileName = dirContent[fileIndex1];
            // The extension is dropped because the PC addresses files by name and type, and
            // getPathOfFile adds the extension back.
            fileName = LAHelpers.removeExtension(fileName);
            byte fileNameData[] = LAHelpers.asciiStringToByteArray(LAHelpers.paddingStringWithWhiteSpaces(fileName, 8));

            // Anything but exactly eight bytes, such as a name that encodes longer, falls back to
            // the error entry.
            if (fileNameData != null && fileNameData.length == 8) {
                System.arraycopy(fileNameData, 0, packet, 2, 8);
            }
            else {
                noFilesInEntry = true;
            }
        }

        if (noFilesInEntry) {
            // add error data for first entry
            packet[1] = FileTypeData_notExist;
            byte filenameErrorData[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            System.arraycopy(filenameErrorData, 0, packet, 2, 8);
        }

        // The second entry fills bytes 10 to 18 with the same rules as the first.
        if (data.length >= 5) {
            // evaluate file type and file index of second entry
            byte fileTypeData2 = data[3];

            // The first listing is reused when both entries ask for the same type; otherwise the
            // second type's directory is listed and sorted.
            if (fileTypeData1 != fileTypeData2) {
                dirPath = getPathOfDirectoryToFileTypeData(appContext, fileTypeData2);
                dirContent = null;

                if (dirPath != null) {
                    // get file list
                    dirContent = dirPath.list();

                    // sort file entries
                    Comparator<String> alphabeticalComparator = new Comparator<String>() {
                        @Override
                        public int compare(String s1, String s2) {
                            int res = String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
                            if (res == 0) {
                                res = s1.compareTo(s2);
                            }
                            return res;
                        }
                    };

                    Arrays.sort(dirContent, alphabeticalComparator);
                }
            }

            // Reset so an error in the first entry does not carry over to the second.
            noFilesInEntry = false;
            int fileIndex2 = LAHelpers.byteToUInt8(LAHelpers.subdataInRange(data, 4, 1)[0]);

            if (dirContent == null
                    || fileIndex2 < 0 || fileIndex2 >= dirContent.length) {
                noFilesInEntry = true;
            }

            if (!noFilesInEntry) {
                // add file type
                packet[10] = fileTypeData2;

                // add second file name
                String fileName = dirContent[fileIndex2];
                fileName = LAHelpers.removeExtension(fileName);
                byte fileNameData[] = LAHelpers.asciiStringToByteArray(LAHelpers.paddingStringWithWhiteSpaces(fileName, 8));

                if (fileNameData != null && fileNameData.length == 8) {
                    System.arraycopy(fileNameData, 0, packet, 11, 8);
                }
                else {
                    noFilesInEntry = true;
                }
            }

            if (noFilesInEntry) {
                // add error data for second entry
                packet[10] = FileTypeData_notExist;
                byte filenameErrorData[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                System.arraycopy(filenameErrorData, 0, packet, 11, 8);
            }

        }

        // send response
        writeDataToPC(packet);

    }

    /**
     * Request is [0x38, type, index]; the 19-byte reply is code, type, index, 8-byte name, 4-byte
     * modification time in seconds and 4-byte size.
     */
    private void processFileListNameWithAttributesRequest(byte[] data) {

        if (data == null || data.length < 3) {
            return;
        }

        // evaluate file type and get directory
        byte fileTypeData = data[1];
        File dirPath = getPathOfDirectoryToFileTypeData(appContext, fileTypeData);
        String[] dirContent = null;

        if (dirPath != null) {
            // get file list
            dirContent = dirPath.list();

            // sort file entries
            Comparator<String> alphabeticalComparator = new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    int res = String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
                    if (res == 0) {
                        res = s1.compareTo(s2);
                    }
                    return res;
                }
            };

            Arrays.sort(dirContent, alphabeticalComparator);
        }

        // create packet
        byte packetSize = 0;
        // Always true after the guard above, so the packet is always 19 bytes.
        if (data.length >= 3) {
            packetSize = 1 + 1 + 1 + 8 + 4 + 4; // typecode, type, index, name, date, size
        }

        byte packet[] = new byte[packetSize];
        packet[0] = FileListNameWithAttributesResponseCommandCodeData;

        boolean fileNotExist = false;

        // Unsigned index byte, checked against the freshly sorted listing below.
        int fileIndex = LAHelpers.byteToUInt8( LAHelpers.subdataInRange(data, 2, 1)[0] );

        if (dirContent == null
                || fileIndex < 0 || fileIndex >= dirContent.length) {
            fileNotExist = true;
        }

        if (!fileNotExist) {
            // add file type and index
            packet[1] = fileTypeData;
            // The raw index byte is echoed so the PC can match the reply to its request.
            packet[2] = data[2];

            // add file name
            String fileName = dirContent[fileIndex];
            fileName = LAHelpers.removeExtension( fileName );
            // The path is rebuilt from the stripped name plus the type's extension, so size and
            // date are read from that rebuilt path.
            File path = getPathOfFile(appContext, fileName, fileTypeData);

            byte fileNameData[] = LAHelpers.asciiStringToByteArray(LAHelpers.paddingStringWithWhiteSpaces(fileName, 8));

            // Null from getPathOfFile, such as for a name that fails the containment check, also
            // yields the error entry.
            if (fileNameData != null && fileNameData.length == 8 && path != null) {
                System.arraycopy(fileNameData, 0, packet, 3, 8); // 3 is the new offset because of additional index byte

                // add file size and date
                int size = (int) path.length();
                // lastModified is in milliseconds since the epoch, and 0 when the file cannot be
                // read; dividing by 1000 gives seconds.
                Long lastModifiedDateInSec = path.lastModified() / 1000; // milliseconds to seconds
                // intValue keeps the low 32 bits of the seconds count.
                int lastModifiedDate = lastModifiedDateInSec.intValue();

                byte lastModifiedDateData[] = LAHelpers.intToByteArray( lastModifiedDate );
                System.arraycopy(lastModifiedDateData, 0, packet, 11, 4);

                byte sizeData[] = LAHelpers.intToByteArray( size );
                System.arraycopy(sizeData, 0, packet, 15, 4);

            }
            else {
                fileNotExist = true;
            }

        }

        if (fileNotExist) {

            // add error data for first entry
            packet[1] = FileTypeData_notExist;

            // index, name, date and size are zero then
            byte errorData[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}; // index + name + last modified date + size
            // Zeroes bytes 2 to 18, covering index, name, date and size, after the type slot has
            // been set to 0xFF.
            System.arraycopy(errorData, 0, packet, 2, 17); // 2 is the offset
        }

        // send response
        writeDataToPC(packet);

    }

    /**
     * Request is [0x37, type, 8-byte space-padded name]; the reply is [0xB7, type, name, 4-byte
     * size] or 0xFF followed by twelve zeros.
     */
    private void processFileSizeRequest(byte[] data) {

        // Ten bytes: command, type and the full 8-byte name field.
        if (data == null || data.length < (1 + 1 + 8)) {
            return;
        }

        // get filename and file type
        byte fileNameData[] = LAHelpers.subdataInRange(data, 2, 8);
        String fileName = LAHelpers.byteArrayToAsciiString(fileNameData);
        // Padding spaces are trimmed before the extension is appended in getPathOfFile.
        fileName = LAHelpers.trimmingStringFromWhiteSpaces(fileName);

        byte fileTypeData = data[1];

        // evaluate file path and file existence
        File path = getPathOfFile(appContext, fileName, fileTypeData);

        // create packet
        byte packetSize = 1 + 1 + 8 + 4;
        byte packet[] = new byte[packetSize];
        packet[0] = FileSizeResponseCommandCodeData;

        // An unknown type, a rejected name and a missing file all give the same not-found reply.
        if (path == null || !path.exists()) {
            packet[1] = FileTypeData_notExist;

            // add error data with 12 zeros in response packet
            byte sizeFileExpectedPartData[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            System.arraycopy(sizeFileExpectedPartData, 0, packet, 2, 12);
        }
        else {
            // get the file size
            int size = (int) path.length();

            // add file type and filename
            packet[1] = fileTypeData;
            // The untrimmed name bytes from the request are echoed back, padding included.
            System.arraycopy(fileNameData, 0, packet, 2, 8);

            // add size data
            byte sizeData[] = LAHelpers.intToByteArray( size );
            // Size fills bytes 10 to 13.
            System.arraycopy(sizeData, 0, packet, 10, 4);
        }

        // send response
        writeDataToPC(packet);
    }

    // file transfer to pc
    int fileSize;
    /**
     * Number of packets in the whole transfer; with currentPacketCount it decides when the last
     * packet is reached and drives the progress fraction. Both directions share these fields.
     */
    int maxPacketCount;
    int currentPacketCount;

    /**
     * Open handle of the file being sent or received; cleanUpTransfer uses its state to tell which
     * direction was interrupted.
     */
    LAFileHandle fileHandle;

    private final static int transferWindowSize = 8;
    /**
     * First packet index of the window currently awaiting acknowledgement, a multiple of 8 between
     * 0 and 248.
     */
    int lowestIndexOfCurrentWindow;
    private final static int maxPacketIndexInitValue = 7; // last packet index of the first window
    /**
     * Last index the sender may use in the current window; the send loop stops when
     * currentPacketIndex reaches it.
     */
    int maxPacketIndex;
    int currentPacketIndex;

    /**
     * Packets of the current download window, kept so a failed window can be sent again; cleared
     * when the window is acknowledged.
     */
    ArrayList<TransferPacket> sentFileTransferToComputerResponse1;


    /**
     * Starts a download to the PC: [0x31, type, 8-byte name]; an unresolvable name is answered
     * with a 3-byte not-found error.
     */
    private void processFileRequest(byte[] data) {

        if (data == null || data.length < (1 + 1 + 8)) {
            return;
        }

        // get filename and file type
        byte fileNameData[] = LAHelpers.subdataInRange(data, 2, 8);
        String fileName = LAHelpers.byteArrayToAsciiString(fileNameData);
        fileName = LAHelpers.trimmingStringFromWhiteSpaces(fileName);

        byte fileTypeData = data[1];

        // evaluate file path and file existence

        File path = getPathOfFile(appContext, fileName, fileTypeData);

        // Null covers an unknown type or a name rejected by the containment check.
        if (path == null) {

            byte errorPacket[] = new byte[3];
            errorPacket[0] = FileResponse1ErrorCommandCodeData;
            errorPacket[1] = LAHelpers.uint8ToByte(0); // reserved
            errorPacket[2] = FileResponse1ErrorTypeFileNotFoundData;
            writeDataToPC(errorPacket);

        }
        else {
            // read file and create packet
            long lFileSize = path.length();
            // The int copy is what the rest of the transfer uses; the packet count is computed
            // from the long.
            fileSize = (int) (lFileSize);

            // How many packets of usableDataPerPacketTransfer bytes do we need? An empty file
            // goes as one packet without data.
            long numberOfPackets = (lFileSize + usableDataPerPacketTransfer - 1) / usableDataPerPacketTransfer;
            // Ceiling division by 18: a 40-byte file gives (40 + 17) / 18 = 3 packets; an empty
            // file gives 0, raised to 1 so one empty packet still goes out. File.length is 0 for a
            // missing file, so the open below decides whether it exists.
            maxPacketCount = (int) Math.max(numberOfPackets, 1);
            Log.d(TAG, "requested file size: " + Integer.toString(fileSize) + " bytes; " + Integer.toString(maxPacketCount) + " packets needed");

            // copy the data from the file - max of 20 bytes per packet
            startFileTransferToComputerOfFileWithPath(path);
        }

    }

    /**
     * Resets the window state before opening, so the first loop pass sends indices 0 to 7.
     */
    private void startFileTransferToComputerOfFileWithPath(File path) {

        maxPacketIndex = maxPacketIndexInitValue;
        // Starts at -1 because the send loop increments before use, making 0 the first index sent.
        currentPacketIndex = -1;
        currentPacketCount = 0;
        lowestIndexOfCurrentWindow = 0;

        try {
            fileHandle = new LAFileHandle(path, LAFileHandle.LAFileHandleState.OpenForReading);

            // The list is reused across transfers; clearing it drops any packets left from an
            // earlier window.
            if (sentFileTransferToComputerResponse1 == null) {
                sentFileTransferToComputerResponse1 = new ArrayList<>(transferWindowSize);
            }
            else {
                sentFileTransferToComputerResponse1.clear();
            }

            // Observers hear of the start before the first packet is written.
            notifyObserversFileTransferStarted(TransferDirection.FromSmartphoneToPC);

            // Sends up to the first eight packets now; later windows go out only after the PC
            // acknowledges.
            sendAllPossibleFileResponse1ToComputer();

        } catch (FileNotFoundException e) {
            byte errorPacket[] = new byte[3];
            errorPacket[0] = FileResponse1ErrorCommandCodeData;
            errorPacket[1] = LAHelpers.uint8ToByte(0); // reserved
            errorPacket[2] = FileResponse1ErrorTypeFileNotFoundData;
            writeDataToPC(errorPacket);

        }

    }

    /**
     * Reads and sends packets until the window's last index is used or all packets are sent; each
     * packet is stored for a possible resend.
     */
    private void sendAllPossibleFileResponse1ToComputer() {

        // With maxPacketIndex 7 and 3 packets needed, the loop sends indices 0, 1 and 2 and stops
        // on the count; with 20 packets it sends 0 to 7 and stops on the index.
        while (currentPacketIndex != maxPacketIndex && currentPacketCount < maxPacketCount) {

            currentPacketIndex++; // 0 is first index
            // Indices are one byte on the wire, so they wrap from 255 to 0.
            if (currentPacketIndex >= 256) {
                currentPacketIndex -= 256;
            }

            currentPacketCount++; // 1 is first count
            // Progress is the fraction of packets sent, for example 2 / 3 after the second of
            // three packets.
            float progressUpdate = (float) currentPacketCount / maxPacketCount;
            notifyObserversFileTransferProgressUpdate(TransferDirection.FromSmartphoneToPC, progressUpdate);

            byte response1[] = null;
            byte usableData[] = new byte[usableDataPerPacketTransfer];

            try {

                // A handle that is no longer open for reading turns this packet into an I/O error
                // packet.
                if (fileHandle.getState() != LAFileHandle.LAFileHandleState.OpenForReading) {
                    throw new IOException();
                }

                // -1 at the end of the file, for an empty file's packet
                int bytesRead = Math.max(fileHandle.readData(usableData, 0, usableDataPerPacketTransfer), 0);
                // A data packet is the code, the index and up to 18 payload bytes, at most 20
                // bytes; the last packet carries only what remained, and an empty file's single
                // packet carries none.
                response1 = new byte[bytesRead + 2];
                response1[0] = FileResponse1CommandCodeData;
                response1[1] = LAHelpers.uint8ToByte(currentPacketIndex);
                System.arraycopy(usableData, 0, response1, 2, bytesRead);

            } catch (IOException e) {
                // Errors still take up a slot with the current index so that packet numbering
                // stays continuous.
                response1 = new byte[3];
                response1[0] = FileResponse1ErrorCommandCodeData;
                response1[1] = LAHelpers.uint8ToByte(currentPacketIndex);
                response1[2] = FileResponse1ErrorTypeIOExceptionData;
            }

            // close file if it was the last packet
            if (currentPacketCount == maxPacketCount) {

                // The handle is closed right after the final packet is read, before the PC
                // acknowledges it.
                try {
                    fileHandle.close();

                    notifyObserversFileTransferFinished(TransferDirection.FromSmartphoneToPC, true);

                } catch (IOException e) {
                    notifyObserversFileTransferFinished(TransferDirection.FromSmartphoneToPC, false);

                    // A failed close replaces the final data packet with an I/O error packet
                    // carrying the same index.
                    response1 = new byte[3];
                    response1[0] = FileResponse1ErrorCommandCodeData;
                    response1[1] = LAHelpers.uint8ToByte(currentPacketIndex);
                    response1[2] = FileResponse1ErrorTypeIOExceptionData;
                }

                Log.d(TAG, "file transfer completed");
            }

            // save sent packet in case we have to resend it
            assert (sentFileTransferToComputerResponse1 != null);
            // Stored before writing so a resend request for this window can include it.
            sentFileTransferToComputerResponse1.add(new TransferPacket(currentPacketIndex, response1));

            // write to pc
            writeDataToPC(response1);

        }

    }

    /**
     * Writes again every packet stored for the current window in its original order; the index
     * argument is only logged.
     */
    private void resendFileResponse1ToComputerOfWindowWithFirstPacketIndex(int firstPacketIndex) {

        Log.d(TAG, "resend window with firstPacketIndex " + Integer.toString(firstPacketIndex));

        if (sentFileTransferToComputerResponse1 == null) {
            return;
        }

        for (TransferPacket aPacket : sentFileTransferToComputerResponse1) {
            writeDataToPC(aPacket.getData());
        }

    }

    /**
     * Handles the PC's acknowledgement [0xB1, status, first index of window] for a download.
     */
    private void processFileResponse2(byte[] data) {

        if (data == null || data.length < 3) {
            return;
        }

        // get index and status
        int indexFirstPacketOfWindow = LAHelpers.byteToUInt8( data[2] );
        // Status is byte 1 and the window's first index is byte 2, read unsigned.
        byte status = data[1];

        if (status == FileResponse2SuccessStatusData) {

            // A success for any window other than the current one is ignored, so a repeated
            // acknowledgement cannot advance the window twice.
            if (indexFirstPacketOfWindow == lowestIndexOfCurrentWindow) {

                // At most eight packets can be stored, since the send loop stops at the window's
                // last index.
                Assert.assertTrue("too many response1 stored", sentFileTransferToComputerResponse1.size() <= transferWindowSize);
                sentFileTransferToComputerResponse1.clear();

                // Moves the window forward by eight with wraparound: a last index of 255 becomes
                // 263 - 256 = 7.
                maxPacketIndex += transferWindowSize;
                if (maxPacketIndex >= 256) {
                    maxPacketIndex -= 256;
                }

                // The window start wraps the same way, 248 + 8 going to 0.
                lowestIndexOfCurrentWindow += transferWindowSize;
                if (lowestIndexOfCurrentWindow >= 256) {
                    lowestIndexOfCurrentWindow -= 256;
                }

                // Sends the next window, or nothing if all packets have already gone out.
                sendAllPossibleFileResponse1ToComputer();
            }

        }
        else { // window failed -> resend it
            // Any non-success status resends the stored window without moving the indices.
            resendFileResponse1ToComputerOfWindowWithFirstPacketIndex(indexFirstPacketOfWindow);
        }

    }

    /**
     * Request is [0x32, type, 8-byte name]; the reply is [0xB2, type, 16 MD5 bytes] or a not-found
     * error packet.
     */
    private void processFileHash(byte[] data) {

        if (data == null || data.length < (1 + 1 + 8)) {
            return;
        }

        // get filename and file type
        byte fileNameData[] = LAHelpers.subdataInRange(data, 2, 8);
        String fileName = LAHelpers.byteArrayToAsciiString(fileNameData);
        fileName = LAHelpers.trimmingStringFromWhiteSpaces(fileName);

        byte fileTypeData = data[1];

        // evaluate file path and file existence
        File path = getPathOfFile(appContext, fileName, fileTypeData);

        // get file hash; a file that is unknown or can't be read is answered as not found
        String md5HashString = FileHash.md5HashOfFile(path);
        if (md5HashString == null) {
            // Same 3-byte error packet a download uses for a file that is not found.
            writeDataToPC(new byte[] {FileResponse1ErrorCommandCodeData, 0, FileResponse1ErrorTypeFileNotFoundData});
            return;
        }
        // Padded to 32 characters so that the hex conversion yields 16 bytes.
        md5HashString = LAHelpers.paddingStringWithWhiteSpaces(md5HashString, 32);
        byte md5HashData[] = LAHelpers.hexStringToByteArray(md5HashString);

        Assert.assertNotNull(md5HashData);
        // assertSame compares references; it works here because Integer.valueOf returns cached
        // instances for small values such as 16.
        Assert.assertSame(Integer.valueOf(16), Integer.valueOf(md5HashData.length));

        // create packet
        byte packetSize = 1 + 1 + 16;
        // Eighteen bytes: code, type and the 16-byte digest.
        byte packet[] = new byte[packetSize];
        packet[0] = FileHashResponseCommandCodeData;

        packet[1] = fileTypeData;

        System.arraycopy(md5HashData, 0, packet, 2, 16);

        // send response
        writeDataToPC(packet);
    }

    /**
     * Request is [0x40, type, 8-byte name]; the reply echoes type and name and adds a status byte.
     */
    private void processDeleteFile(byte[] data) {

        if (data == null || data.length < (1 + 1 + 8)) {
            return;
        }

        // get filename and file type
        byte fileNameData[] = LAHelpers.subdataInRange(data, 2, 8);
        String fileName = LAHelpers.byteArrayToAsciiString(fileNameData);
        fileName = LAHelpers.trimmingStringFromWhiteSpaces(fileName);

        byte fileTypeData = data[1];

        // evaluate file path and file existence
        File path = getPathOfFile(appContext, fileName, fileTypeData);

        // An unknown type or a rejected name counts as a missing file.
        boolean fileExist = (path != null && path.exists());
        boolean delSuccess = false;
        boolean doesntExistAnymore = false;

        if (!fileExist) {
            Log.d(TAG, "file can't be deleted - doesn't exist: " + fileName);
        }
        else {
            // Success is reported only when delete returns true and the file is really gone
            // afterwards.
            delSuccess = path.delete();
            doesntExistAnymore = !path.exists();
        }

        // create packet
        byte packetSize = 18;
        // Eighteen bytes; bytes 11 to 17 stay zero.
        byte packet[] = new byte[packetSize];
        packet[0] = DeleteFileOnSmartphoneResponseCommandCodeData;

        packet[1] = fileTypeData;
        System.arraycopy(fileNameData, 0, packet, 2, 8);

        // Status goes into byte 10.
        if (!fileExist) {
            packet[10] = DeleteFileStatusNotExistData;
        }
        else if (delSuccess && doesntExistAnymore) {
            Log.d(TAG, "file successfully deleted: " + fileName);
            packet[10] = DeleteFileStatusSuccessData;
        }
        else {
            Log.d(TAG, "error while deleting file: " + fileName);
            packet[10] = DeleteFileStatusErrorData;
        }

        // send response
        writeDataToPC(packet);

    }

    // file transfer to smartphone
    private static final int usableDataPerPacketTransfer = 18;

    /**
     * Name of the last upload, kept so the later hash check can put it into its reply.
     */
    String fileName;
    /**
     * Number of upload windows written so far; compared against the packet count to find the last
     * window.
     */
    int currentWindowCount;

    ArrayList<Integer> receivedFirstPacketIndices;
    /**
     * Packets of the current upload window, in arrival order until the window is sorted and
     * written.
     */
    ArrayList<TransferPacket> receivedPacketsInWindow;

    /**
     * When true, every completed upload window is answered with a failed status instead of being
     * written, which makes the PC send that window again.
     */
    private static final boolean packetLossDuringTransferPCToSmartphone = false; // change this to test after reception of 8 packets

    /**
     * Prepares an upload from the PC: [0x50, type, 8-byte name, 4-byte size]; creates or opens the
     * target file and replies with a ready, override or error status.
     */
    private void processInitFileTransferFromComputer(byte[] data) {

        // Fourteen bytes: command, type, name and size.
        if (data == null || data.length < (1 + 1 + 8 + 4)) {
            return;
        }

        // get props
        byte fileNameData[] = LAHelpers.subdataInRange(data, 2, 8);
        byte fileTypeData = data[1];

        // Assigns the field, not a local, so processFileHashFromComputer can later reuse the name.
        fileName = LAHelpers.byteArrayToAsciiString(fileNameData);
        fileName = LAHelpers.trimmingStringFromWhiteSpaces(fileName);

        // evaluate file path and file existence and check for errors
        File path = getPathOfFile(appContext, fileName, fileTypeData);

        byte fileSizeData[] = LAHelpers.subdataInRange(data, 10, 4);
        // The announced size sets how many bytes the last packet of the upload may carry.
        fileSize = LAHelpers.byteArrayToInt(fileSizeData);

        // How many packets of usableDataPerPacketTransfer bytes do we need?
        long lFileSize = fileSize;
        // Ceiling division by 18, as in downloads: 40 bytes give 3 packets.
        long numberOfPackets = (lFileSize + usableDataPerPacketTransfer - 1) / usableDataPerPacketTransfer;
        maxPacketCount = (int) numberOfPackets;

        // An empty upload still expects one packet.
        if (lFileSize == 0) {
            maxPacketCount = 1;
        }

        boolean fileExist = (path != null && path.exists());
        boolean fileWasCreated = false;
        boolean errorWhilePreparing = false;

        // A new file is created only when the name resolves and nothing is there yet; an existing
        // file is opened for writing as it is.
        if (path != null && !fileExist) {

            try {
                fileWasCreated = path.createNewFile();
            } catch (IOException e) {
                errorWhilePreparing = true;
            }

        }

        // open file handle if necessary
        if (!errorWhilePreparing) {

            try {
                // Attempted even when path is null; the status chain below still reports an error
                // in that case.
                fileHandle = new LAFileHandle(path, LAFileHandle.LAFileHandleState.OpenForWriting);
            } catch (FileNotFoundException e) {
                errorWhilePreparing = true;
            }

        }

        // create packet
        byte packetSize = 1 + 1 + 8 + 1;
        // Eleven bytes: code, type, echoed name and status.
        byte packet[] = new byte[packetSize];
        packet[0] = FileTransferToSmartphoneResponse1CommandCodeData;

        packet[1] = fileTypeData;
        System.arraycopy(fileNameData, 0, packet, 2, 8);

        boolean statusAssigned = false;

        // Preparation errors take precedence; a created file is "ready", an existing one
        // "override".
        if (errorWhilePreparing) {
            packet[10] = FileTransferToSmartphoneResponse1ErrorWhilePreparingStatusData;
            statusAssigned = true;
        }
        else if (!fileExist && fileWasCreated) {
            packet[10] = FileTransferToSmartphoneResponse1ReadyStatusData;
            statusAssigned = true;
        }
        else if (fileExist) {
            packet[10] = FileTransferToSmartphoneResponse1OverrideStatusData;
            statusAssigned = true;
        }

        // A null path reaches here with none of the branches above taken, so it is reported as an
        // error too.
        if (!statusAssigned) {
            errorWhilePreparing = true;
            packet[10] = FileTransferToSmartphoneResponse1ErrorWhilePreparingStatusData;
        }

        // init variables
        if (!errorWhilePreparing) {
            // Upload indices start at 0 directly, unlike the download loop, which pre-increments
            // from -1.
            currentPacketIndex = 0; // 0 is first index
            currentWindowCount = 0;
            currentPacketCount = 0;
            lowestIndexOfCurrentWindow = 0;
            // A fresh list per upload; the state is reset only when preparation succeeded.
            receivedPacketsInWindow = new ArrayList<TransferPacket>(transferWindowSize);

            notifyObserversFileTransferStarted(TransferDirection.FromPCToSmartphone);
        }

        // send status
        writeDataToPC(packet);

    }

    /**
     * Takes one upload data packet [0x51, index, payload]; when the window is complete or the
     * final packet arrives, it sorts the window, appends it to the file and acknowledges with
     * 0xD1.
     */
    private void processFileTransferFromComputerResponse2(byte[] data) {

        if (data == null || data.length < 2) {
            return;
        }

        // get index
        byte firstPacketIndexData[] = LAHelpers.subdataInRange(data, 1, 1);
        // Index of this packet, read unsigned from byte 1.
        int receivedPacketIndex = LAHelpers.byteToUInt8(firstPacketIndexData[0]);

        // check if within current window
        boolean overflow = (lowestIndexOfCurrentWindow + transferWindowSize) >= 256;
        // The window start is always a multiple of 8, so the wrap case can only occur at 248,
        // where the valid range is 248 to 255.
        boolean windowFailed = false;

        // Without wrap, a window starting at 8 accepts indices 8 to 15 and rejects the rest.
        if (!overflow) {
            if (receivedPacketIndex < lowestIndexOfCurrentWindow
                    || receivedPacketIndex >= (lowestIndexOfCurrentWindow + transferWindowSize)) {
                windowFailed = true;
            }
        }
        else {
            // With wrap, an index is rejected only when it lies below the window start and at or
            // above the part that wrapped past 0.
            if (receivedPacketIndex < lowestIndexOfCurrentWindow
                    && receivedPacketIndex >= ((lowestIndexOfCurrentWindow + transferWindowSize) - 256)) {
                windowFailed = true;
            }
        }


        // packet outside of current window - answer with the first index of its window
        if (windowFailed) {

            // A packet outside the current window is not stored; the reply names the start of that
            // packet's own window, for example 13 / 8 * 8 = 8.
            byte packet[] = new byte[3];
            packet[0] = FileTransferToSmartphoneResponse3CommandCodeData;
            packet[1] = FileTransferToSmartphoneResponse3SuccessStatusData;

            int indexFirstPacketOfCurrentWindow = (receivedPacketIndex / transferWindowSize) * transferWindowSize;
            packet[2] = LAHelpers.uint8ToByte(indexFirstPacketOfCurrentWindow);

            writeDataToPC(packet);
            return;

        }

        // Store response into list. Check for double responses.
        boolean responseAlreadyReceived = false;

        // A repeated index replaces the earlier copy and is not counted again, so a resent window
        // does not inflate the packet count.
        for (TransferPacket aPacket : receivedPacketsInWindow) {
            if (aPacket.getIndex() == receivedPacketIndex) {
                responseAlreadyReceived = true;
                // The loop breaks right after removing, so the list is not iterated after being
                // changed.
                receivedPacketsInWindow.remove(aPacket);
                break;
            }
        }

        // Progress counts distinct packets, for example 3 / 3 when the last of three arrives.
        if (!responseAlreadyReceived) {
            currentPacketCount++;
            float progressUpdate = (float) currentPacketCount / maxPacketCount;
            notifyObserversFileTransferProgressUpdate(TransferDirection.FromPCToSmartphone, progressUpdate);
        }

        // Is it the last packet of the last window?
        // yes -> currentPacket count is maxPacketCount

        // Is it the last window
        boolean lastWindow = false;

        // The window number of the last packet is (maxPacketCount - 1) / 8: 3 packets give window
        // 0, and 20 packets give window 2.
        if (currentWindowCount == ((maxPacketCount - 1) / transferWindowSize)) {
            lastWindow = true;
        }

        // Every packet carries 18 payload bytes except the one that brings the count to the total,
        // which carries the remainder.
        int dataToCopy = usableDataPerPacketTransfer;

        if (lastWindow && currentPacketCount == maxPacketCount) {
            // A 40-byte file: 40 - (3 - 1) * 18 = 4 bytes in the last packet; an empty file gives
            // 0.
            dataToCopy = fileSize - ((currentPacketCount-1) * usableDataPerPacketTransfer);
        }

        // The packet must hold the index byte, the code byte and the expected payload, so the last
        // packet of a 40-byte file needs at least 6 bytes.
        Assert.assertTrue("received packet too short", data.length >= dataToCopy + 2);

        // save new packet to list
        TransferPacket aPacket = new TransferPacket(receivedPacketIndex, LAHelpers.subdataInRange(data, 2, dataToCopy));
        // Only the expected number of payload bytes is kept; anything beyond it is ignored.
        receivedPacketsInWindow.add(aPacket);

        // sort array and write to file if list has 8 filled entries -> or if lastWindow and last packet
        if (receivedPacketsInWindow.size() != transferWindowSize
                && !(lastWindow && currentPacketCount == maxPacketCount)) {
            // Keep collecting until eight packets are held or the last packet has arrived.
            return;
        }

        // test error case
        if (packetLossDuringTransferPCToSmartphone) {
            // resend error packet
            byte packet[] = new byte[3];
            // Status "window failed" with the window start asks the PC to send that window again;
            // received packets stay in the list.
            packet[0] = FileTransferToSmartphoneResponse3CommandCodeData;
            packet[1] = FileTransferToSmartphoneResponse3WindowFailedStatusData;

            packet[2] = LAHelpers.uint8ToByte(lowestIndexOfCurrentWindow);

            writeDataToPC(packet);
            return;
        }

        // sort array of transfer packets
        Collections.sort(receivedPacketsInWindow, new Comparator<TransferPacket>() {
            // Orders packets by index so payloads are written in sequence even when they arrive
            // out of order.
            public int compare(TransferPacket o1, TransferPacket o2) {

                int index1 = o1.getIndex();
                int index2 = o2.getIndex();

                // indices wrapped around 255 -> 0 within the window
                if (Math.abs(index2 - index1) >= 256-(transferWindowSize-1)) {
                    // A gap of at least 249 is taken as wraparound: for 254 and 1, the smaller
                    // index gains 256, giving 254 - 257 = -3, so 254 sorts first.
                    if (index1 < index2) {
                        index1 = index1 + 256;
                    }
                    else {
                        index2 = index2 + 256;
                    }
                }

                return index1 - index2;
            }
        });

        // save sorted data to array
        int dataCount = 0;

        // Payloads are concatenated in sorted order into one buffer, so each window needs a single
        // write.
        for (TransferPacket iAPacket : receivedPacketsInWindow) {
            dataCount += iAPacket.getData().length;
        }

        byte dataToWrite[] = new byte[dataCount];

        Assert.assertTrue(receivedPacketsInWindow.size() <= transferWindowSize);

        int offset = 0;
        for (TransferPacket iBPacket : receivedPacketsInWindow) {
            byte aElement[] = iBPacket.getData();
            int aLength = aElement.length;
            System.arraycopy(aElement, 0, dataToWrite, offset, aLength);
            offset += aLength;
        }

        // write to file...
        boolean exceptionCaught = false;

        try {

            // A handle that is no longer open for writing makes this window fail.
            if (fileHandle.getState() != LAFileHandle.LAFileHandleState.OpenForWriting) {
                throw new IOException();
            }

            // Writes append in window order; a failed window is still cleared below and not
            // written again.
            fileHandle.writeData(dataToWrite);

            Log.d(TAG, "write window index " + Integer.toString(lowestIndexOfCurrentWindow) + " with " + Integer.toString(dataToWrite.length));

        } catch (IOException e) {
            // A failed write is reported to the PC as a failed window but the window still
            // advances.
            exceptionCaught = true;
        }

        // clear received packets for next window
        receivedPacketsInWindow.clear();

        // close file on last packet
        if (lastWindow && currentPacketCount == maxPacketCount) {

            // Reached once the final packet of the final window has been written.
            Log.d(TAG, "file transfer completed");

            try {

                // Closed only if still open, so a handle already closed does not raise here.
                if (fileHandle.getState() != LAFileHandle.LAFileHandleState.Closed) {
                    fileHandle.close();
                }

                notifyObserversFileTransferFinished(TransferDirection.FromPCToSmartphone, true);

            } catch (IOException e) {
                // A failed close is reported to observers and to the PC as a failed window.
                notifyObserversFileTransferFinished(TransferDirection.FromPCToSmartphone, false);
                exceptionCaught = true;

            }
        }

        // final ack/nack response packet creation
        byte responsePacket[] = new byte[3];
        // Acknowledgement is [0xD1, status, start of the window just handled].
        responsePacket[0] = FileTransferToSmartphoneResponse3CommandCodeData;

        // Success only when neither the write nor the final close failed.
        if (!exceptionCaught) {
            responsePacket[1] = FileTransferToSmartphoneResponse3SuccessStatusData;
        }
        else {
            responsePacket[1] = FileTransferToSmartphoneResponse3WindowFailedStatusData;
        }

        // reply with the first index of the handled window
        responsePacket[2] = LAHelpers.uint8ToByte(lowestIndexOfCurrentWindow);

        // final preparations - increase count, new index
        currentWindowCount += 1;

        // Advances by eight with wraparound, 248 going to 0, just after the reply has captured the
        // old start.
        lowestIndexOfCurrentWindow += transferWindowSize;
        if (lowestIndexOfCurrentWindow >= 256) {
            lowestIndexOfCurrentWindow -= 256;
        }

        // send final response
        writeDataToPC(responsePacket);

    }

    /**
     * Checks an upload: [0x52, type, 16-byte hash]; the handle compares the PC's digest with the
     * written file, and the reply uses the stored upload name.
     */
    private void processFileHashFromComputer(byte[] data) {

        if (data == null || data.length < (1 + 1 + 16)) {
            return;
        }

        // get file type
        byte fileTypeData = data[1];

        // compute file path of written file
        getPathOfFile(appContext, fileName, fileTypeData);

        // compare local and pc-received hashes
        byte remoteHash[] = LAHelpers.subdataInRange(data, 2, 16);
        // Relies on fileHandle still being the upload's handle; the dispatcher skips cleanup for
        // 0x52 so the handle survives until this check.
        boolean hashesMatch = fileHandle.verify(remoteHash);

        // create packet
        byte packetSize = 1 + 1 + 8 + 1;
        // Eleven bytes: code, type, 8-byte name and match status.
        byte packet[] = new byte[packetSize];
        packet[0] = SendFileHashOfLocalFileToSmartphoneResponseCommandCodeData;

        packet[1] = fileTypeData;

        // The name is the one stored by the last upload request, not taken from this packet.
        String fileNameWithPadding = LAHelpers.paddingStringWithWhiteSpaces(fileName, 8);
        byte fileNameData[] = LAHelpers.asciiStringToByteArray(fileNameWithPadding);

        Assert.assertNotNull(fileNameData);
        // The same reference comparison as in processFileHash, valid because Integer.valueOf
        // caches 8.
        Assert.assertSame(Integer.valueOf(8), Integer.valueOf(fileNameData.length));
        System.arraycopy(fileNameData, 0, packet, 2, 8);

        if (hashesMatch) {
            Log.d(TAG, "hashes match");
            packet[10] = SendFileHashOfLocalFileToSmartphoneMatchStatusData;
        }
        else {
            Log.e(TAG, "hashes don't match");
            packet[10] = SendFileHashOfLocalFileToSmartphoneNoMatchStatusData;
        }

        // send response
        writeDataToPC(packet);

    }

    // write data
    private void writeDataToPC(byte[] data) {

        // Sends now when idle, otherwise queues; only one write is in flight at a time and queued
        // packets go out in order.
        Log.d(TAG, "write data");

        // writeState is null until the connection is ready, so early packets land in the queue.
        if (writeState == WriteState.Ready) {

            // On success the state stays Busy until laBLEDeviceWriteCompleted sets it back to
            // Ready.
            boolean success = device.writeCharacteristicAuto(HamiltonSensors_TransferTXChannel_CharacteristicUUID, data);

            if (success) {
                writeState = WriteState.Busy;
            }
            else {
                // A write that cannot be started is logged and not queued, so that packet is not
                // sent.
                Log.e(TAG, "characteristic written successfully: " + Boolean.toString(success) + " " + LAHelpers.byteArrayToHexString(data));
            }

        }
        else {

            // add to queue
            queue.add(data);
        }

    }

    /**
     * Takes the oldest queued packet and sends it; called after each completed write.
     */
    private void writeNextData() {

        if (writeState == WriteState.Ready && queue.size() >= 1) {
            // remove(0) on a LinkedList takes the head in constant time.
            byte data[] = queue.remove( 0 );
            writeDataToPC(data);
        }

    }

    /**
     * Aborts a transfer that still has an open handle: a download reports failure, and an upload
     * also deletes its file.
     */
    private void cleanUpTransfer() {

        if (fileHandle != null && fileHandle.getState() != LAFileHandle.LAFileHandleState.Closed) {

            // The state is saved first because close changes it and the direction must be known
            // afterwards.
            LAFileHandle.LAFileHandleState oldState = fileHandle.getState(); // save old state

            try {
                fileHandle.close();
            } catch (IOException e) {
                Log.e(TAG, "io exception while closing file handle in transfer cleanup");
            }

            // copy status callback
            if (oldState == LAFileHandle.LAFileHandleState.OpenForReading) {
                // An interrupted download only notifies; the source file stays.
                notifyObserversFileTransferFinished(TransferDirection.FromSmartphoneToPC, false);
            }
            else if (oldState == LAFileHandle.LAFileHandleState.OpenForWriting
                    || oldState == LAFileHandle.LAFileHandleState.Unverified) {

                // file was created => remove it
                if (fileHandle.path.exists()) {
                    // An interrupted or unverified upload is removed so no partial file is left
                    // behind.
                    boolean delSuccess = fileHandle.path.delete();
                    boolean doesntExistAnymore = !fileHandle.path.exists();
                    // Throws if the partial file could not be removed.
                    Assert.assertTrue("error while deleting file because file transfer was interrupted", delSuccess && doesntExistAnymore);
                }

                // Reported as a failed upload after the file is removed.
                notifyObserversFileTransferFinished(TransferDirection.FromPCToSmartphone, false);
            }

            Log.i(TAG, "file transfer interrupted - fileHandle closed");
        }

    }

    // observer
    public enum TransferDirection {
        FromPCToSmartphone,
        FromSmartphoneToPC
    }

    /**
     * Observers are stored in a synchronized list; iterating it still needs the explicit
     * synchronized blocks used below.
     */
    private final List<LATransferPCInterface> observers = Collections.synchronizedList(new ArrayList<LATransferPCInterface>());

    public void addObserver(LATransferPCInterface observer) {

        // Locking the list makes the contains-then-add pair atomic, so an observer is never
        // registered twice.
        synchronized(observers) {

            // add observer to set
            if (!observers.contains(observer)) {
                observers.add(observer);
            }

        }

    }

    public void removeObserver(LATransferPCInterface observer) {

        synchronized (observers) {

            // remove observer from set
            if (observers.contains(observer)) {
                // The contains check makes removing an unknown observer a no-op.
                observers.remove(observer);
            }

        }

    }

    /**
     * The parameters are final so the anonymous Runnable can capture them.
     */
    private void notifyObserversFileTransferStarted(final TransferDirection direction) {

        runOnUIThread(new Runnable() {

            public void run() {

                // Held while iterating, so a concurrent add or remove cannot disturb the loop.
                synchronized (observers) {

                    for (LATransferPCInterface observer : observers) {
                        observer.laTransferPCFileTransferStarted(getAddress(), direction);
                    }

                }

            }
        });

    }

    private void notifyObserversFileTransferProgressUpdate(final TransferDirection direction, final float progress) {

        runOnUIThread(new Runnable() {

            public void run() {

                synchronized (observers) {

                    for (LATransferPCInterface observer : observers) {
                        observer.laTransferPCFileTransferProgressUpdate(getAddress(), direction, progress);
                    }

                }

            }
        });

    }

    private void notifyObserversFileTransferFinished(final TransferDirection direction, final boolean successful) {

        runOnUIThread(new Runnable() {

            public void run() {

                synchronized (observers) {

                    for (LATransferPCInterface observer : observers) {
                        observer.laTransferPCFileTransferFinished(getAddress(), direction, successful);
                    }

                }

            }
        });

    }

    /**
     * Ready means a new characteristic write may start; Busy means one is pending.
     */
    private enum WriteState {
        Ready,
        Busy
    }

    /**
     * Set to Ready once the transfer service is connected and ready.
     */
    private WriteState writeState;

    private static final boolean useWriteWithResponse = false;
    private static final boolean useDelayedWrite = true;
    private static final long writeDelay = 4L;

    private static final boolean autoDetectWriteType = true;

    /**
     * Packets waiting while a write is in flight, first in, first out.
     */
    private final List<byte[]> queue = new LinkedList<>();

    // transfer service
    public final static String HamiltonSensors_TransferService_ServiceUUID = "AD19FFF0-4703-C3A0-824E-165A8A27EC01";
    /**
     * The PC's commands arrive as notifications on RX; replies are written to TX.
     */
    public final static String HamiltonSensors_TransferRXChannel_CharacteristicUUID = "AD19FFF1-4703-C3A0-824E-165A8A27EC01";
    public final static String HamiltonSensors_TransferTXChannel_CharacteristicUUID = "AD19FFF2-4703-C3A0-824E-165A8A27EC01";


    /**
     * Builds the device over an Android BluetoothDevice.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public LATransferPC(Context context, BluetoothDevice btleDevice) {
        super(context, btleDevice);
    }

    /**
     * Builds the device over a BTstack connection and address instead of the Android stack.
     */
    public LATransferPC(Context context, BTstack btstack, Integer addrType, BD_ADDR addr) {
        super(context, btstack, addrType, addr);
    }

    @Override
    public void laBLEDeviceStartConnecting() {
        // nothing to do here
    }

    @Override
    public void laBLEDeviceConnected() {
        // nothing to do here
    }

    /**
     * The service to look up once connected.
     */
    @Override
    public String laBLEDeviceDiscoverServiceWithUUID() {
        return HamiltonSensors_TransferService_ServiceUUID;
    }

    /**
     * Ready only when the service and both characteristics have been found.
     */
    @Override
    public boolean laBLEDeviceIsConnectedAndReady() {

        Object transferService = device.getServiceWithUUID(HamiltonSensors_TransferService_ServiceUUID);
        Object txCharacteristic = device.getCharacteristicWithUUID(HamiltonSensors_TransferTXChannel_CharacteristicUUID);
        Object rxCharacteristic = device.getCharacteristicWithUUID(HamiltonSensors_TransferRXChannel_CharacteristicUUID);

        if (transferService == null || txCharacteristic == null || rxCharacteristic == null) {
            return false;
        }

        return true;
    }

    @Override
    public void laBLEDeviceConnectedAndReady() {

        // Writing is allowed from here on, so queued replies can go out after the next completed
        // write.
        writeState = WriteState.Ready;
        // Turns on notifications on the RX characteristic, the only way commands reach this class.
        device.startNotificationsForCharacteristicWithUUID(HamiltonSensors_TransferRXChannel_CharacteristicUUID);

    }

    @Override
    public void laBLEDeviceNotificationReceived(String characteristicUUID, byte[] data) {

        // Every notification is handled as a command regardless of characteristicUUID; empty ones
        // are dropped.
        if (data == null || data.length < 1) {
            return;
        }

        // get command code
        byte commandCode = data[0];

        // check if file received packets have to be cleaned up
        if (commandCode != FileTransferToSmartphoneResponse2CommandCodeData
                && commandCode != FileResponse2CommandCodeData
                && commandCode != SendFileHashOfLocalFileToSmartphoneRequestCommandCodeData) {
            // Only the two window acknowledgements and the upload hash request keep a running
            // transfer; any other command, including a new file request, first aborts it.
            cleanUpTransfer();
        }

        // process data by command type
        if (commandCode == ProtocolVersionRequestCommandCodeData) {
            // Each handler checks the packet length itself and sends its own reply.
            processProtocolVersionRequest(data);
        }
        else if (commandCode == DeviceNameRequestCommandCodeData) {
            processDeviceNameRequest(data);
        }
        else if (commandCode == FileListCountRequestCommandCodeData) {
            processFileListCountRequest(data);
        }
        else if (commandCode == FileListNamesRequestCommandCodeData) {
            processFileListNamesRequest(data);
        }
        else if (commandCode == FileListNameWithAttributesRequestCommandCodeData) {
            processFileListNameWithAttributesRequest(data);
        }
        else if (commandCode == FileSizeRequestCommandCodeData) {
            processFileSizeRequest(data);
        }
        else if (commandCode == FileRequestCommandCodeData) {
            processFileRequest(data);
        }
        else if (commandCode == FileResponse2CommandCodeData) {
            // Incoming 0xB1 always means a download acknowledgement.
            processFileResponse2(data);
        }
        else if (commandCode == FileHashRequestCommandCodeData) {
            processFileHash(data);
        }
        else if (commandCode == DeleteFileOnSmartphoneRequestCommandCodeData) {
            processDeleteFile(data);
        }
        else if (commandCode == FileTransferToSmartphoneRequestCommandCodeData) {
            processInitFileTransferFromComputer(data);
        }
        else if (commandCode == FileTransferToSmartphoneResponse2CommandCodeData) {
            processFileTransferFromComputerResponse2(data);
        }
        else if (commandCode == SendFileHashOfLocalFileToSmartphoneRequestCommandCodeData) {
            processFileHashFromComputer(data);
        }
        else {
            // error command code unknown - do nothing
            Log.e(TAG, "unknown command code");
        }

    }

    @Override
    public void laBLEDeviceDataRead(String characteristicUUID, byte[] data) {
        // nothing to do here
    }

    @Override
    public void laBLEDeviceReadCompleted(String characteristicUUID, boolean successful) {
        // nothing to do here
    }

    @Override
    public void laBLEDeviceWriteCompleted(String characteristicUUID, boolean successful) {

        Log.d(TAG, "write completed");

        // The finished write frees the channel for the next queued packet.
        writeState = WriteState.Ready; // data was sent -> continue writing
        writeNextData();

    }

    /**
     * A dropped link aborts any running transfer, deleting a partial upload.
     */
    @Override
    public void laBLEDeviceDisconnected() {

        // clean up ongoing file transfer
        cleanUpTransfer();

    }

}
