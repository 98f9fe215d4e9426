/*
 * Static helpers that convert between the raw bytes of sensor registers and Java values, plus
 * lookup tables that turn 32-bit status and capability words into labelled lists of Android string
 * resources. Decoding usually runs in two steps: byteArrayToBitArray spreads a 4-byte word into 32
 * booleans, with index 0 as the most significant bit of the first byte. A method then reads fixed
 * indexes chosen by sensor type and calibration point. The ...FromModbusRegisters... and
 * ...ForModbusRegisters... variants first swap the two 16-bit halves of each 32-bit value, or the
 * two bytes of each character pair, through exchangeByteArray or their own loops. Most methods
 * report bad input by logging under TAG and returning null, -1 or false. The junit Assert-based
 * methods instead throw AssertionFailedError. The firmware-version helpers at the end derive the
 * sensor type, the measurement group and the feature checks from characters at fixed positions of
 * the user-end firmware string.
 */
package ch.hamilton.arcair;

import android.util.Log;

import ch.hamilton.SensorModel.SensorDB;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

/**
 * @brief some helper functions
 */

public class LAHelpers {

	/**
	 * Log tag shared by every error message in this class. Most methods log a bad argument under
	 * this tag and return a null, -1 or false result instead of throwing, so callers must check
	 * the return value.
	 */
	private static final String TAG = "LAHelpers";

    // helper functions

    public static byte[] subdataInRange(byte[] mainData, int startIndex, int length) {
        // Plain slice copy with no checks of its own. System.arraycopy throws
        // IndexOutOfBoundsException when startIndex plus length runs past mainData, and a negative
        // length already fails when the array is allocated. Example: ({1,2,3,4,5}, 1, 3) gives
        // {2,3,4}.
        byte[] result = new byte[length];
        System.arraycopy(mainData, startIndex, result, 0, length);
        return result;
    }

    public static boolean hasException(byte[] readBytes) {
        // A reply counts as normal only when its first byte equals the read or the write function
        // code from LAConstants, and any other first byte is treated as an exception reply. A null
        // or empty reply also returns true, so a missing answer is handled the same way as a
        // failed one.
        if (readBytes != null && readBytes.length >= 1) {
            byte valueByte = readBytes[0];
            return (valueByte != LAConstants.hamiltonSensors_FunctionCode_Read && valueByte != LAConstants.hamiltonSensors_FunctionCode_Write);
        } else {
            Log.e(TAG, "hasException wrong argument");
            return true;
        }
    }

    public static byte[] functionCodeToByteArray(int functionCode) {
        // junit Assert throws AssertionFailedError at run time for values outside 0..0xFFFF. This
        // is a hard failure, not a logged null like the other converters.
        Assert.assertTrue((functionCode >= 0) && (functionCode <= 0xFFFF));

        // Only the low byte of the big-endian short is returned, so a function code above 0xFF
        // loses its high byte. For example, 0x0103 gives {0x03} and 0x0004 gives {0x04}.
        byte[] shortByteArray = unsignedShortToByteArray(functionCode);
        return new byte[] {shortByteArray[1]};
    }

    public static byte[] exchangeByteArray(byte[] byteArray, int startPosition, int length) {
        byte[] orderedByteArray = null;
        // The length must be a positive multiple of four: zero fails the "less than 2" test, and 2
        // or 6 fail the modulo test. The range must also lie inside the array and start at zero or
        // later. Any violation returns null.
        if ((byteArray == null) || (byteArray.length < startPosition + length) || (startPosition < 0)
            || (length < 2) || ((length % 4) != 0)) {
    		Log.e(TAG,"exchangeByteArray invalid arguments");
        } else {
            // The result has the full input size. The bytes before and after the swapped range are
            // copied unchanged, so callers can swap a single value inside a larger frame.
            orderedByteArray = new byte[byteArray.length];
            // copy the untouched bytes before and after the range
            System.arraycopy(byteArray, 0, orderedByteArray, 0, startPosition);
            System.arraycopy(byteArray, startPosition + length, orderedByteArray, startPosition + length,
                             byteArray.length - startPosition - length);
            // swap the two 16 bit registers of every 32 bit value
            for (int i = startPosition; i < startPosition + length; i += 4) {
                orderedByteArray[i]   = byteArray[i+2];
                orderedByteArray[i+1] = byteArray[i+3];
                orderedByteArray[i+2] = byteArray[i];
                orderedByteArray[i+3] = byteArray[i+1];
            }
        }
        // Null means the arguments were rejected. Callers such as
        // byteArrayFromModbusRegistersToInt check the length first, so they never pass a range
        // that fails here.
        return orderedByteArray;
    }

    public static byte[] concatenateByteArrays(byte[] byteArray1, byte[] byteArray2) {
        byte[] resultByteArray = null;
        // Both inputs must be non-null, but either may be empty: {} + {7} gives {7}. When either
        // is null the method logs and returns null.
        if ((byteArray1 == null) || (byteArray2 == null)) {
    		Log.e(TAG,"concatenateByteArrays needs 2 existing arrays");
        } else {
            // The result length is the sum of both lengths. The first array fills the front and
            // the second follows directly: {1,2} + {3} gives {1,2,3}.
            resultByteArray = new byte[byteArray1.length + byteArray2.length];
            System.arraycopy(byteArray1, 0, resultByteArray, 0, byteArray1.length);
            System.arraycopy(byteArray2, 0, resultByteArray, byteArray1.length, byteArray2.length);
        }
        return resultByteArray;
    }

    /**
     * The narrowing cast keeps only the low 8 bits, as the existing comment warns. For example,
     * 200 becomes -56, 256 becomes 0 and -1 stays -1. byteToUInt8 reverses this for values in
     * 0..255.
     */
    public static byte uint8ToByte(int byteValue) {
        // no range check
        return (byte)byteValue;
    }

    public static byte[] signedShortToByteArray(short shortValue) {
        // ByteBuffer writes big-endian by default, so the high byte comes first: -2 gives
        // {0xFF,0xFE} and 258 gives {0x01,0x02}.
        ByteBuffer buf = ByteBuffer.allocate(2);
        buf.putShort(shortValue);
        return buf.array();
    }

    public static byte[] unsignedShortToByteArray(int value) {
        // The assertion throws AssertionFailedError outside 0..0xFFFF. Values from 0x8000 upward
        // become negative shorts after the cast, but they produce the same two bytes: 0xABCD gives
        // {0xAB,0xCD}.
        Assert.assertTrue("unsigned short out of range",(value >= 0) && (value <= 0xFFFF));
        ByteBuffer buf = ByteBuffer.allocate(2);
        buf.putShort((short)(value & 0xFFFF));
        return buf.array();
    }

    public static byte[] intToByteArray(int value) {
        // The int is written big-endian: 0x11223344 gives {0x11,0x22,0x33,0x44}. byteArrayToInt
        // reads it back in the same order.
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putInt(value);
        return buf.array();
    }

    public static byte[] intForModbusRegistersToByteArray(int value) {
        // The big-endian bytes are then register-swapped, so the low-order 16-bit word goes first.
        // For example, 0x11223344 becomes {0x33,0x44,0x11,0x22}, which
        // byteArrayFromModbusRegistersToInt turns back into 0x11223344.
        byte[] ba = intToByteArray(value);
        return exchangeByteArray(ba, 0, 4);
    }

    public static byte[] floatToByteArray(float value) {
        // The float is written as IEEE 754 single precision, big-endian: 1.0f gives
        // {0x3F,0x80,0x00,0x00}. byteArrayToFloat decodes the same layout.
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putFloat(value);
        return buf.array();
    }

    public static byte[] asciiStringToByteArray(String value) {
        byte[] resultByteArray = null;
        // A null string logs and returns null. An empty string gives an empty array.
        if (value==null) {
    		Log.e(TAG,"asciiStringToByteArray needs a string");
        } else {
        	try {
        		// With US-ASCII, Java's String.getBytes replaces each unmappable character with
        		// '?'. The byte count therefore always equals the character count, which
        		// asciiStringForModbusRegistersToByteArray relies on in its length check. The
        		// catch branch is only reached if the platform lacks the named charset.
        		resultByteArray = value.getBytes(asciiStringEncodingCharset);
        	} catch (UnsupportedEncodingException e) {
        		resultByteArray = null;
        	}
        }
    	return resultByteArray;
    }

    public static byte[] asciiStringForModbusRegistersToByteArray(String value) {
        byte[] ba = null;
        // A string longer than the LAConstants maximum register string length is rejected
        // outright, not truncated, even though paddingStringWithWhiteSpaces could truncate it.
        // Null is rejected as well.
        if ((value == null) || (value.length() > LAConstants.hamiltonSensors_Modbus_MaxString_Length)) {
    		Log.e(TAG,"asciiStringForModbusRegistersToByteArray needs a valid string");
        } else {
            // The string is padded with spaces to exactly the maximum length, so the register
            // block is always fully written and older, longer contents are overwritten.
            String extendedValue = LAHelpers.paddingStringWithWhiteSpaces(value, LAConstants.hamiltonSensors_Modbus_MaxString_Length);
            byte[] extendedBA = LAHelpers.asciiStringToByteArray(extendedValue);
            // The length check confirms that encoding kept one byte per character before the
            // fixed-size pair swap below indexes the array.
            if ((extendedBA != null) && (extendedBA.length == LAConstants.hamiltonSensors_Modbus_MaxString_Length)) {
                ba = new byte[LAConstants.hamiltonSensors_Modbus_MaxString_Length];
                // Each 16-bit register holds two characters, and the loop puts the second
                // character of each pair in the first byte: "AB" gives bytes {'B','A'}. The loop
                // reads i+1, so it expects the maximum length to be even.
                // byteArrayFromModbusRegistersToAsciiString performs the reverse swap.
                for (int i=0; i<LAConstants.hamiltonSensors_Modbus_MaxString_Length; i+=2) {
                    ba[i]   = extendedBA[i+1];
                    ba[i+1] = extendedBA[i];
                }
            } else {
        		Log.e(TAG,"asciiStringForModbusRegistersToByteArray error while converting to byteArray");
            }
        }
        return ba;
    }

    public static String paddingStringWithWhiteSpaces(String value, int maximumLength) {
        String extendedValue  = value;
        // A null value throws NullPointerException at length(). A longer string is cut: ("ABCDE",
        // 3) gives "ABC". A shorter one is padded with trailing spaces: ("AB", 4) gives "AB  ". An
        // equal length returns the same string.
        if (value.length() != maximumLength) {
            if (value.length() > maximumLength) {
                extendedValue = value.substring(0, maximumLength);
            } else {
    	        final int diff = maximumLength - value.length();
	            // The builder is sized to the final length, so appending the padding never needs
	            // to grow it.
	            StringBuilder valueBuilder = new StringBuilder(maximumLength);
	            //create initial string buffer
	            valueBuilder.append(value);

	             for(int i=0; i<diff; i++) {
		            //add whitespace to it
	                 valueBuilder.append(" ");
	            }
	            extendedValue = valueBuilder.toString();
            }
        }
    	return extendedValue;
    }

    public static String trimmingStringFromWhiteSpaces(String value) {
        // String.trim removes every leading and trailing character up to U+0020, not just spaces.
        // Control characters such as NUL are therefore stripped too. A null value throws
        // NullPointerException.
        return value.trim();
    }

    public static String removeExtension(String filePath) {
        // The separator comes from the running platform's file.separator property, not from the
        // path string. A path written with a different separator keeps its directory part.
        String separator = System.getProperty("file.separator");
        String filename;
    
        // Remove the path up to the filename.
        int lastSeparatorIndex = filePath.lastIndexOf(separator);
        // Without a separator, the whole input is treated as the file name.
        if (lastSeparatorIndex == -1) {
            filename = filePath;
        } else {
            filename = filePath.substring(lastSeparatorIndex + 1);
        }

        // Remove the extension.
        int extensionIndex = filename.lastIndexOf(".");
        // Only the text after the last dot is removed, and only within the file name, because the
        // directory part was stripped first. For example, "dir/archive.tar.gz" gives
        // "archive.tar", ".profile" gives "", and "notes" stays "notes".
        if (extensionIndex != -1) {
            filename = filename.substring(0, extensionIndex);
        }
    
        return filename;
    }

    public static byte[] hexStringToByteArray(String hexString) {
        byte[] resultByteArray = null;
        if (hexString==null) {
    		Log.e(TAG,"hexStringToByteArray needs a string");
        } else {
            // All spaces are removed before decoding, so "0A 1F" and "0A1F" both give {0x0A,0x1F}.
            // This matches the separator-free output of byteArrayToHexString.
            String whiteSpaceFreeValue = hexString.replaceAll(" ","");
            final int len = whiteSpaceFreeValue.length();
            // The output has one byte per two hex digits. The loop reads charAt(i+1), so an odd
            // digit count throws StringIndexOutOfBoundsException. Character.digit accepts both
            // upper and lower case digits.
            resultByteArray = new byte[len / 2];
            
            for (int i = 0; i < len; i += 2) {
                // The high nibble is shifted left by four and added to the low nibble: "AF" gives
                // 10 << 4 + 15 = 175, which the byte cast stores as -81, that is 0xAF.
                resultByteArray[i / 2] = (byte) ((Character.digit(whiteSpaceFreeValue.charAt(i), 16) << 4)
                                         + Character.digit(whiteSpaceFreeValue.charAt(i+1), 16));
            }
        }
        return resultByteArray;
    }

    public static byte[] unitStringToBitwiseByteArray(String unitString) {
        byte[] resultByteArray = null;
        if (unitString==null) {
    		Log.e(TAG,"unitStringToBitwiseByteArray wrong argument");
        } else {
            // The array uses the same layout as byteArrayToBitArray: index 0 is the most
            // significant bit of the first byte and index 31 the least significant bit of the
            // fourth.
            boolean[] boolArray = new boolean[32];
            if (unitString.equals("")) boolArray[31] = true;
            if (unitString.equals("")) boolArray[30] = true;
            if (unitString.equals("")) boolArray[29] = true;
            if (unitString.equals("")) boolArray[28] = true;
            if (unitString.equals("")) boolArray[27] = true;
            if (unitString.equals("")) boolArray[26] = true;
            if (unitString.equals("")) boolArray[25] = true;
            if (unitString.equals("")) boolArray[24] = true;
            if (unitString.equals("")) boolArray[23] = true;
            if (unitString.equals("")) boolArray[22] = true;
            if (unitString.equals("")) boolArray[21] = true;
            if (unitString.equals("")) boolArray[20] = true;
            if (unitString.equals("")) boolArray[19] = true;
            if (unitString.equals("")) boolArray[18] = true;
            if (unitString.equals("")) boolArray[17] = true;
            if (unitString.equals("")) boolArray[16] = true;
            if (unitString.equals("")) boolArray[15] = true;
            if (unitString.equals("")) boolArray[14] = true;
            if (unitString.equals("")) boolArray[13] = true;
            if (unitString.equals("")) boolArray[12] = true;
            if (unitString.equals("")) boolArray[11] = true;
            if (unitString.equals("")) boolArray[10] = true;
            if (unitString.equals("")) boolArray[9] = true;
            // "mbar" sets index 8, the top bit of the second byte, so the method returns
            // {0x00,0x80,0x00,0x00}. byteArrayToBitwiseUnitStrings reads index 8 back as "mbar",
            // so the two methods round-trip this unit.
            if (unitString.equals("mbar")) boolArray[8] = true;
            if (unitString.equals("")) boolArray[7] = true;
            if (unitString.equals("")) boolArray[6] = true;
            if (unitString.equals("")) boolArray[5] = true;
            if (unitString.equals("")) boolArray[4] = true;
            if (unitString.equals("")) boolArray[3] = true;
            // The boolean array always has 32 entries, so the conversion always yields exactly
            // four bytes for a non-null input.
            resultByteArray = LAHelpers.bitArrayToByteArray(boolArray);
        }
        return resultByteArray;
    }

    public static byte[] bitToByteArray(int bitPosition, int numberOfBytes) {
        // Bit positions count from the most significant bit of the first byte: (31, 4) gives
        // {0,0,0,0x01} and (0, 4) gives {0x80,0,0,0}. A position outside the array, such as -1,
        // matches no index and yields all-zero bytes. Methods in this class use that result as the
        // "off" or "none" code.
        boolean[] boolArray = new boolean[numberOfBytes*8];
        for (int i = 0; i < numberOfBytes*8; i++) {
            if (i == bitPosition) {  // no range check
                boolArray[i] = true;
            } else {
                boolArray[i] = false;
            }
        }
        return bitArrayToByteArray(boolArray);
    }

    public static byte[] bitArrayToByteArray(boolean[] bitArray) {
        byte[] resultByteArray = null;
        // The length must be a multiple of eight, and an empty array passes with an empty result.
        // Any other length logs and returns null without converting a partial byte.
        if ((bitArray == null) || ((bitArray.length % 8)!=0)) {
    		Log.e(TAG,"bitArrayToByteArray wrong argument");
        } else {
        	resultByteArray = new byte[bitArray.length / 8];
            for (int i = 0; i < resultByteArray.length; i++) {
                byte byteValue = 0;
                // Each step shifts left and sets the new lowest bit, so the first boolean of each
                // group of eight ends up as the most significant bit: {T,F,F,F,F,F,F,T} gives
                // 0x81, stored as -127. This is the inverse of byteArrayToBitArray.
                for (int j = 0; j < 8; j++) {
                    byteValue <<= 1;
                    if (bitArray[(i*8) + j]) byteValue |= 1;
                }
                resultByteArray[i] = byteValue;
            }
        }
        return resultByteArray;
    }

    public static byte[] warningErrorModeToByteArray(BitObject warningMode, BitObject errorMode) {
        byte[] resultByteArray = null;
        // Both mode objects need a 4-byte code. The codes are read through the public code field
        // and never modified.
        if ((warningMode == null) || (warningMode.code == null) || (warningMode.code.length != 4)
            || (errorMode == null) || (errorMode.code == null) || (errorMode.code.length != 4)) {
    		Log.e(TAG,"warningErrorModeToByteArray invalid arguments");
        } else {
            boolean[] warningBoolArray = byteArrayToBitArray(warningMode.code);
            boolean[] errorBoolArray = byteArrayToBitArray(errorMode.code);
            if ((warningBoolArray == null) || (warningBoolArray.length != 32)
                || (errorBoolArray == null) || (errorBoolArray.length != 32)) {
        		Log.e(TAG,"warningErrorModeToByteArray invalid bit conversion");
            } else {
                boolean[] resultBoolArray = new boolean[32];
                // The two 32-bit codes are combined with a bitwise OR into one register value. A
                // warning mode {0,1,0,0} and an error mode {0,0,0,1} give {0,1,0,1}.
                for (int i=0; i<32; i++) {
                    if (warningBoolArray[i] || errorBoolArray[i]) {
                        resultBoolArray[i] = true;
                    } else {
                        resultBoolArray[i] = false;
                    }
                }
                resultByteArray = bitArrayToByteArray(resultBoolArray);
            }
        }
        return resultByteArray;
    }

    public static int byteToUInt8(byte byteValue) {
        // Masking with 0xFF undoes sign extension, so -1 gives 255 and 0x7F gives 127. The result
        // is always in 0..255.
        return byteValue & 0xFF;
    }

    public static short byteArrayToSignedShort(byte[] bytes) {
        // Only the first two bytes are read, big-endian, and any extra bytes are ignored:
        // {0xFF,0xFE,0x12} gives -2. Null or shorter input logs and returns -1.
        short result = -1;
        if  (bytes == null) {
    		Log.e(TAG,"byteArrayToSignedShort needs some data");
        } else if (bytes.length < 2) {
    		Log.e(TAG,"byteArrayToSignedShort needs at least 2 bytes");
        } else {
            ByteBuffer buf = ByteBuffer.wrap(bytes);
            result = buf.getShort();
        }
        return result;
    }

    public static int byteArrayToUnsignedShort(byte[] bytes) {
        // Unlike the signed variant, these assertions demand exactly two bytes and throw
        // AssertionFailedError on null or any other length.
        Assert.assertNotNull("byteArrayToUnsignedShort byteArray is null",bytes);
        Assert.assertTrue("byteArrayToUnsignedShort byteArray doesn't have lenght 2",bytes.length == 2);

        ByteBuffer buf = ByteBuffer.wrap(bytes);
        // The mask maps the signed short onto 0..65535: {0xFF,0xFE} gives 65534 instead of -2. The
        // following assertion holds for every masked value.
        int result = buf.getShort() & 0xFFFF;
        Assert.assertTrue((result >= 0) && (result <= 0xFFFF));
        return result;
    }

    public static int byteArrayToInt(byte[] bytes) {
        // Only the first four bytes are read big-endian, so longer arrays are accepted and their
        // tail is ignored: {0x11,0x22,0x33,0x44} gives 0x11223344. Null or fewer than four bytes
        // returns -1.
        int result = -1;
        if  ((bytes == null) || (bytes.length < 4)) {
    		Log.e(TAG,"byteArrayToInt wrong argument");
        } else {
            ByteBuffer buf = ByteBuffer.wrap(bytes);
            result = buf.getInt();
        }
        return result;
    }

    public static int byteArrayFromModbusRegistersToInt(byte[] bytes) {
        int result = -1;
        // Exactly four bytes are required here. The registers are swapped back before the
        // big-endian read, so {0x33,0x44,0x11,0x22} gives 0x11223344, the inverse of
        // intForModbusRegistersToByteArray.
        if  ((bytes == null) || (bytes.length != 4)) {
    		Log.e(TAG,"byteArrayFromModbusRegistersToInt wrong argument");
        } else {
            byte[] ba = exchangeByteArray(bytes, 0, 4);
            result = byteArrayToInt(ba);
        }
        return result;
    }

    public static float byteArrayToFloat(byte[] bytes) {
        // The method returns -1 for null or short input. Any bytes after the fourth are ignored.
        float result = -1;
        if  ((bytes == null) || (bytes.length < 4)) {
    		Log.e(TAG,"byteArrayToFloat wrong argument");
        } else {
            ByteBuffer buf = ByteBuffer.wrap(bytes);
            // The byte order is set explicitly to big-endian, matching floatToByteArray:
            // {0x3F,0x80,0x00,0x00} gives 1.0f.
            result = buf.order(ByteOrder.BIG_ENDIAN).getFloat();
        }
        return result;
    }

    public static float byteArrayFromModbusRegistersToFloat(byte[] bytes) {
        float result = -1;
        if  ((bytes == null) || (bytes.length != 4)) {
    		Log.e(TAG,"byteArrayFromModbusRegistersToFloat wrong argument");
        } else {
            // The two registers are swapped back, then decoded as a big-endian float.
            // {0x00,0x00,0x3F,0x80} therefore gives 1.0f.
            byte[] ba = exchangeByteArray(bytes, 0, 4);
            result = byteArrayToFloat(ba);
        }
        return result;
    }

    public static String byteArrayToAsciiString(byte[] bytes) {
        String resultString = null;
        if  (bytes==null) {
    		Log.e(TAG,"byteArrayToAsciiString needs some data");
        }
        else {
        	// Decoding through a Charset replaces bytes outside the ASCII range with the Unicode
        	// replacement character instead of failing. An empty array gives "".
        	resultString = new String(bytes, Charset.forName(asciiStringEncodingCharset));
        }
        return resultString;
    }

    public static String byteArrayFromModbusRegistersToAsciiString(byte[] bytes) {
        // The input must be non-null and hold an even number of bytes, because each 16-bit
        // register carries exactly two characters. Otherwise AssertionFailedError is thrown.
        Assert.assertTrue("byteArrayFromModbusRegistersToAsciiString invalid argument",(bytes != null) && ((bytes.length % 2) == 0));
        byte[] ba = new byte[bytes.length];
        // The bytes of each pair are swapped back: {'B','A','D','C'} gives "ABCD". This undoes
        // asciiStringForModbusRegistersToByteArray.
        for (int i=0; i<bytes.length; i+=2) {
            ba[i]   = bytes[i+1];
            ba[i+1] = bytes[i];
        }
        String value = byteArrayToAsciiString(ba);
        // trim removes the space padding written on encode, along with any other leading or
        // trailing characters up to U+0020, such as NUL fill.
        return value.trim();
    }

    public static String byteArrayToHexString(byte[] bytes) {
        String resultString = null;
        if  (bytes==null) {
    		Log.e(TAG,"byteArrayToHexString needs some data");
        } else {
            // Each byte becomes two uppercase hex digits with no separator: {0x0A,0xFF} gives
            // "0AFF". hexStringToByteArray can read the result back.
            char[] hexChars = new char[bytes.length * 2];
            for ( int j = 0; j < bytes.length; j++ ) {
                // The & 0xFF turns negative bytes into 0..255 before indexing. The unsigned shift
                // then takes the high nibble and the mask the low nibble: 0xFF gives 'F','F'.
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            resultString = new String(hexChars);
        }
        return resultString;
    }

    public static String byteArrayToUnitString(byte[] bytes) {
        String unitString = null;
        // Only the first byte selects the unit, and any further bytes are ignored. Null or empty
        // input returns null, which is distinct from every table result.
        if  ((bytes==null) || (bytes.length < 1)) {
    		Log.e(TAG,"byteArrayToUnitString wrong argument");
        } else {
            // The switch compares the signed byte. Of the shown cases, only 0x17 maps to "mbar".
            // Bytes from 0x80 upward are negative, so they match no case and take the default
            // branch.
            switch (bytes[0]) {
                case 0x00: unitString = ""; break;
                case 0x01: unitString = ""; break;
                case 0x02: unitString = ""; break;
                case 0x03: unitString = ""; break;
                case 0x04: unitString = ""; break;
                case 0x05: unitString = ""; break;
                case 0x06: unitString = ""; break;
                case 0x07: unitString = ""; break;
                case 0x08: unitString = ""; break;
                case 0x09: unitString = ""; break;
                case 0x0A: unitString = ""; break;
                case 0x0B: unitString = ""; break;
                case 0x0C: unitString = ""; break;
                case 0x0D: unitString = ""; break;
                case 0x0E: unitString = ""; break;
                case 0x0F: unitString = ""; break;
                case 0x10: unitString = ""; break;
                case 0x11: unitString = ""; break;
                case 0x12: unitString = ""; break;
                case 0x13: unitString = ""; break;
                case 0x14: unitString = ""; break;
                case 0x15: unitString = ""; break;
                case 0x16: unitString = ""; break;
                case 0x17: unitString = "mbar"; break;
                case 0x18: unitString = ""; break;
                case 0x19: unitString = ""; break;
                case 0x1A: unitString = ""; break;
                case 0x1B: unitString = ""; break;
                case 0x1C: unitString = ""; break;
                case 0x1D: unitString = ""; break;
                case 0x1E: unitString = ""; break;
                case 0x1F: unitString = ""; break;
                default: unitString = ""; break;
            }
        }
        return unitString;
    }

    public static String byteArrayToBitwiseUnitString(byte[] bytes) {
        String unitString = null;
        // This accepts only 4-byte words and delegates to the plural variant, so both share the
        // same bit layout.
        if ((bytes == null) || (bytes.length !=4)) {
    		Log.e(TAG,"byteArrayToBitwiseUnitString wrong argument");
        } else {
            String[] unitStrings = byteArrayToBitwiseUnitStrings(bytes);
            // The plural variant collects units from index 31 downward, that is from the least
            // significant bit up. The first entry therefore belongs to the lowest set bit. An
            // empty list, meaning no bit set, leaves the result null.
            if ((unitStrings != null) && (unitStrings.length >= 1)) {
                // return single units for pmc1
                unitString = unitStrings[0];
            }
        }
        return unitString;
    }

    public static String[] byteArrayToBitwiseUnitStrings(byte[] bytes) {
        String[] unitStrings = null;
        if ((bytes == null) || (bytes.length !=4)) {
    		Log.e(TAG,"byteArrayToBitwiseUnitStrings wrong argument");
        } else {
            // The word is expanded to 32 booleans first. Each set index adds at most one label, in
            // order from index 31 to index 0. Only index 8, the top bit of the second byte as in
            // {0x00,0x80,0x00,0x00}, is mapped to "mbar". This mirrors
            // unitStringToBitwiseByteArray.
            boolean[] bitArray = LAHelpers.byteArrayToBitArray(bytes);
            if ((bitArray != null) && (bitArray.length == 32)) {

                List<String> coll = new ArrayList<String>();
                if (bitArray[31]) coll.add("");
                if (bitArray[30]) coll.add("");
                if (bitArray[29]) coll.add("");
                if (bitArray[28]) coll.add("");
                if (bitArray[27]) coll.add("");
                if (bitArray[26]) coll.add("");
                if (bitArray[25]) coll.add("");
                if (bitArray[24]) coll.add("");
                if (bitArray[23]) coll.add("");
                if (bitArray[22]) coll.add("");
                if (bitArray[21]) coll.add("");
                if (bitArray[20]) coll.add("");
                if (bitArray[19]) coll.add("");
                if (bitArray[18]) coll.add("");
                if (bitArray[17]) coll.add("");
                if (bitArray[16]) coll.add("");
                if (bitArray[15]) coll.add("");
                if (bitArray[14]) coll.add("");
                if (bitArray[13]) coll.add("");
                if (bitArray[12]) coll.add("");
                if (bitArray[11]) coll.add("");
                if (bitArray[10]) coll.add("");
                if (bitArray[9]) coll.add("");
                if (bitArray[8]) coll.add("mbar");
                if (bitArray[7]) coll.add("");
                if (bitArray[6]) coll.add("");
                if (bitArray[5]) coll.add("");
                if (bitArray[4]) coll.add("");
                if (bitArray[3]) coll.add("");
                if (bitArray[2]) coll.add("");
                if (bitArray[1]) coll.add("");
                if (bitArray[0]) coll.add("");

                // On valid input the result is never null but may be empty, when no bit is set.
                unitStrings = coll.toArray(new String[0]);
            } else {
                Log.e(TAG,"byteArrayToBitwiseUnitStrings wrong bit conversion");
            }
        }
        return unitStrings;
    }

    public static String byteArrayFromModbusRegistersToBitwiseUnitString(byte[] bytes) {
        String result = null;
        if  ((bytes == null) || (bytes.length != 4)) {
    		Log.e(TAG,"byteArrayFromModbusRegistersToBitwiseUnitString wrong argument");
        } else {
            // The two registers are swapped back before decoding, so {0x00,0x00,0x00,0x80} is read
            // as {0x00,0x80,0x00,0x00} and yields "mbar".
            byte[] ba = exchangeByteArray(bytes, 0, 4);
            result = byteArrayToBitwiseUnitString(ba);
        }
        return result;
    }

    public static String byteArrayToStatusString(byte[] bytes) {
        String resultString = null;
        if  ((bytes==null) || (bytes.length < 4)) {
    		Log.e(TAG,"byteArrayToStatusString needs some data");
        } else {
        	// Only the first four bytes decide: all zero gives "green", and any set bit gives
        	// "yellow". Bytes after the fourth are ignored.
        	if ((bytes[0]==0) && (bytes[1]==0) && (bytes[2]==0) && (bytes[3]==0)) {
        		resultString = "green";
        	} else {
        		resultString = "yellow";
        	}
        }
        return resultString;
    }

    public static OperatorLevel byteArrayToOperatorLevel(byte[] bytes) {
        OperatorLevel resultOperatorLevel = null;
        if  (bytes==null) {
    		Log.e(TAG,"byteArrayToOperatorLevel needs some data");
        } else {
        	// Levels are tried in the LAConstants order, and the first whose code equals the input
        	// in both length and content is returned. A 3-byte input can therefore never match a
        	// 4-byte code. No match falls through to null.
        	for (OperatorLevel operatorLevel : LAConstants.orderedOperatorLevels) {
        		if (Arrays.equals(bytes,operatorLevel.code)) return operatorLevel;
        	}
        }
        return resultOperatorLevel;
    }

    public static OperatorLevel byteArrayFromModbusRegistersToOperatorLevel(byte[] bytes) {
        OperatorLevel result = null;
        if  ((bytes == null) || (bytes.length != 4)) {
    		Log.e(TAG,"byteArrayFromModbusRegistersToOperatorLevel wrong argument");
        } else {
            // The registers are swapped back before the exact-match lookup, so the operator-level
            // codes are compared in plain big-endian order.
            byte[] ba = exchangeByteArray(bytes, 0, 4);
            result = byteArrayToOperatorLevel(ba);
        }
        return result;
    }

    public static boolean[] byteArrayToBitArray(byte[] byteArray) {
        boolean[] boolArray = null;
        // Null or empty input returns null. The callers in this class test for null and a length
        // of 32 before indexing.
        if ((byteArray == null) || (byteArray.length == 0)) {
    		Log.e(TAG,"byteArrayToBitArray needs some data");
        } else {
        	// For a 4-byte word, index 0 is bit 0x80 of byte 0 and index 31 is bit 0x01 of byte 3,
        	// so index 31 - k is bit k of the big-endian value. {0x80,0,0,0x01} sets indexes 0 and
        	// 31. The "> 0" test also works for the top bit: the byte is sign-extended to an int,
        	// and the mask keeps only bit 7.
        	boolArray = new boolean[byteArray.length * 8];
            for (int i=0; i < (byteArray.length * 8); i++) {
                int mask = 1 << (7 - (i % 8));
                if ((byteArray[i / 8] & mask) > 0) boolArray[i] = true;
            }
        }
        return boolArray;
    }

    public static String[] byteArrayToCalibrationStatusStrings(byte[] byteArray, LAConstants.SENSOR sensorType, LAConstants.CALIBRATION_POINT calibrationPoint) {
        String[] warningStrings = null;
        if ((byteArray == null) || (byteArray.length !=4)) {
    		Log.e(TAG,"byteArrayToCalibrationStatusStrings wrong input");
        } else {
            boolean[] bitArray = byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"byteArrayToCalibrationStatusStrings wrong bit conversion");
            } else {
                // The success check runs first. When it passes, only the single OK string is
                // returned and no bit labels are added, even if bits outside the checked group are
                // set.
                boolean statusIsOK = byteArrayToSuccessfulCalibrationStatus(byteArray, sensorType, calibrationPoint);
                if (statusIsOK) {
                    warningStrings = new String[1];
                    // Every label comes from an Android string resource through
                    // HDMmobileApp.getContext(), so this method needs the application context to
                    // be available.
                    warningStrings[0] = HDMmobileApp.getContext().getString(R.string.calibration_status_ok);
                } else {
                    List<String> coll = new ArrayList<String>();
                    // The labels depend on both the sensor type and the calibration point. H_ODO
                    // and LDO use one mapping for every calibration point, while the other types
                    // select bits by point.
                    switch (sensorType) {
                        case H_ODO_SENSOR:
                        case LDO_SENSOR:
                            // Indexes 31 to 26 are value bits 0 to 5. In this mapping each of them
                            // names the calibration point it is assigned to.
                            if (bitArray[31]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_to_calibration_point_1_assigned));
                            if (bitArray[30]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_to_calibration_point_2_assigned));
                            if (bitArray[29]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_to_calibration_point_3_assigned));
                            if (bitArray[28]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_to_calibration_point_4_assigned));
                            if (bitArray[27]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_to_calibration_point_5_assigned));
                            if (bitArray[26]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_to_calibration_point_6_assigned));

                            if (bitArray[25]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_below_calibration_range));
                            if (bitArray[24]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_above_calibration_range));
                            if (bitArray[23]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_temperature_too_low));
                            if (bitArray[22]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_temperature_too_high));
                            if (bitArray[21]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_reading_too_low));
                            if (bitArray[20]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_reading_too_high));
                            if (bitArray[19]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_drift_temperature));
                            if (bitArray[18]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_drift_measurement));
                            if (bitArray[17]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_out_of_calibration_range));
                            if (bitArray[16]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_out_of_range));

                            // Indexes 3 to 1 are value bits 28 to 30, the product calibration
                            // flags.
                            if (bitArray[3]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_product_calibration_active));
                            if (bitArray[2]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_product_calibration_init));
                            if (bitArray[1]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_product_calibration_assigned));

                            break;

                        case MB_ODO_SENSOR:
                            // For MB_ODO, CP1 reads indexes 31 to 24 (value bits 0 to 7), CP2
                            // reads 23 to 16 (bits 8 to 15) and CP6 reads 7 to 3 (bits 24 to 28).
                            // Any other calibration point adds no label.
                            switch (calibrationPoint) {
                                case CALIBRATION_POINT_1:
                                    if (bitArray[31]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_oxygen_value_too_low));
                                    if (bitArray[30]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_oxygen_value_too_high));
                                    if (bitArray[29]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_low));
                                    if (bitArray[28]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_high));
                                    if (bitArray[27]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_temperature_reading_during_calibration_not_stable));
                                    if (bitArray[26]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_phase_low_for_oxygen_value_to_be_calibrate_at));
                                    if (bitArray[25]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_phase_high_for_oxygen_value_to_be_calibrate_at));
                                    if (bitArray[24]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_phase_reading_during_calibration_not_stable));
                                    break;

                                case CALIBRATION_POINT_2:
                                    if (bitArray[23]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_oxygen_value_too_low));
                                    if (bitArray[22]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_oxygen_value_too_high));
                                    if (bitArray[21]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_low));
                                    if (bitArray[20]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_high));
                                    if (bitArray[19]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_temperature_reading_during_calibration_not_stable));
                                    if (bitArray[18]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_phase_low_for_oxygen_value_to_be_calibrate_at));
                                    if (bitArray[17]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_phase_high_for_oxygen_value_to_be_calibrate_at));
                                    if (bitArray[16]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_phase_reading_during_calibration_not_stable));
                                    break;

                                case CALIBRATION_POINT_6:
                                    if (bitArray[7]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_out_of_calibration_range));
                                    if (bitArray[6]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_out_of_range));
                                    if (bitArray[5]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_active));
                                    if (bitArray[4]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_initial_measurement));
                                    if (bitArray[3]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_assigned));
                                    
                                default:
                                    break;
                            }
                            break;

                        case EPH_SENSOR:
                            switch (calibrationPoint) {
                                case CALIBRATION_POINT_1:
                                    // EPH uses the same byte groups per point as MB_ODO. In
                                    // addition, each point has its own unit flag: index 0 (value
                                    // bit 31) for CP1 and index 1 (value bit 30) for CP2.
                                    if (bitArray[31]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_difference_between_CP2_CP1_pH_1_0));
                                    if (bitArray[30]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_no_matching_calibration_standard));
                                    if (bitArray[29]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_low));
                                    if (bitArray[28]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_high));
                                    if (bitArray[27]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_temperature_reading_during_calibration_not_stable));
                                    if (bitArray[26]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_offset_pH7_or_slope_too_low));
                                    if (bitArray[25]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_offset_pH7_or_slope_too_high));
                                    if (bitArray[24]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_pH_reading_during_calibration_not_stable));
                                    if (bitArray[0]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_incorrect_measurement_unit));
                                    break;

                                case CALIBRATION_POINT_2:
                                    if (bitArray[23]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_difference_between_CP2_CP1_pH_1_0));
                                    if (bitArray[22]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_no_matching_calibration_standard));
                                    if (bitArray[21]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_low));
                                    if (bitArray[20]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_high));
                                    if (bitArray[19]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_temperature_reading_during_calibration_not_stable));
                                    if (bitArray[18]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_offset_pH7_or_slope_too_low));
                                    if (bitArray[17]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_offset_pH7_or_slope_too_high));
                                    if (bitArray[16]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_pH_reading_during_calibration_not_stable));
                                    if (bitArray[1]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_incorrect_measurement_unit));
                                    break;

                                case CALIBRATION_POINT_6:
                                    if (bitArray[7]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_out_of_calibration_range));
                                    if (bitArray[6]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_out_of_range));
                                    if (bitArray[5]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_active));
                                    if (bitArray[4]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_initial_measurement));
                                    if (bitArray[3]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_assigned));
                                    
                                default:
                                    break;
                            }
                            break;

                        case EDO_SENSOR:
                            switch (calibrationPoint) {
                                case CALIBRATION_POINT_1:
                                    // EDO CP1 starts at index 30, so index 31 has no label for
                                    // this point, while CP2 uses the full 23 to 16 range plus its
                                    // unit flag at index 1.
                                    if (bitArray[30]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_no_matching_calibration_standard));
                                    if (bitArray[29]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_low));
                                    if (bitArray[28]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_high));
                                    if (bitArray[27]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_temperature_reading_during_calibration_not_stable));
                                    if (bitArray[26]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_zero_oxygen_or_slope_too_low));
                                    if (bitArray[25]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_zero_oxygen_or_slope_too_high));
                                    if (bitArray[24]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_oxygen_reading_during_calibration_not_stable));
                                    if (bitArray[0]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_incorrect_measurement_unit));
                                    break;

                                case CALIBRATION_POINT_2:
                                    if (bitArray[23]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_difference_between_CP2_CP1_pH_1_0));
                                    if (bitArray[22]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_no_matching_calibration_standard));
                                    if (bitArray[21]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_low));
                                    if (bitArray[20]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_high));
                                    if (bitArray[19]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_temperature_reading_during_calibration_not_stable));
                                    if (bitArray[18]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_slope_too_low));
                                    if (bitArray[17]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_slope_too_high));
                                    if (bitArray[16]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_oxygen_reading_during_calibration_not_stable));
                                    if (bitArray[1]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_incorrect_measurement_unit));
                                    break;

                                case CALIBRATION_POINT_6:
                                    if (bitArray[7]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_out_of_calibration_range));
                                    if (bitArray[6]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_out_of_range));
                                    if (bitArray[5]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_active));
                                    if (bitArray[4]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_initial_measurement));
                                    if (bitArray[3]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_assigned));
                                    
                                default:
                                    break;
                            }
                            break;

                        // ERX has only CP1 and CP6 mappings. A CP2 status word therefore yields no
                        // labels here.
                        case ERX_SENSOR:
                            switch (calibrationPoint) {
                                case CALIBRATION_POINT_1:
                                    if (bitArray[30]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_no_matching_calibration_standard));
                                    if (bitArray[29]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_low));
                                    if (bitArray[28]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_high));
                                    if (bitArray[27]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_temperature_reading_during_calibration_not_stable));
                                    if (bitArray[26]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_offset_too_low));
                                    if (bitArray[25]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_offset_too_high));
                                    if (bitArray[24]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_ORP_reading_during_calibration_not_stable));
                                    if (bitArray[0]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_incorrect_measurement_unit));
                                    break;

                                case CALIBRATION_POINT_6:
                                    if (bitArray[7]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_out_of_calibration_range));
                                    if (bitArray[6]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_out_of_range));
                                    if (bitArray[5]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_active));
                                    if (bitArray[4]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_initial_measurement));
                                    if (bitArray[3]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_assigned));
                                    
                                default:
                                    break;
                            }
                            break;

                        // CON and CPW share one mapping, with CP1 and CP6 groups only.
                        case CON_SENSOR:
                        case CPW_SENSOR:
                            switch (calibrationPoint) {
                                case CALIBRATION_POINT_1:
                                    if (bitArray[30]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_no_matching_calibration_standard));
                                    if (bitArray[29]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_low));
                                    if (bitArray[28]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_actual_temperature_too_high));
                                    if (bitArray[27]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_temperature_reading_during_calibration_not_stable));
                                    if (bitArray[26]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_cell_constant_too_low));
                                    if (bitArray[25]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_cell_constant_too_high));
                                    if (bitArray[24]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_conductivity_reading_during_calibration_not_stable));
                                    if (bitArray[0]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_incorrect_measurement_unit));
                                    break;

                                case CALIBRATION_POINT_6:
                                    if (bitArray[7]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_out_of_calibration_range));
                                    if (bitArray[6]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_out_of_range));
                                    if (bitArray[5]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_active));
                                    if (bitArray[4]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_initial_measurement));
                                    if (bitArray[3]) coll.add(HDMmobileApp.getContext().getString(R.string.calibration_status_calibration_assigned));
                                    
                                default:
                                    break;
                            }
                            break;

                            default:
                                // Any other sensor type, such as NA_SENSOR, yields a single
                                // unknown-sensor label instead of bit labels.
                                coll.add(HDMmobileApp.getContext().getString(R.string.unknown_sensor_type));
                            break;
                        }
                    // On this path the array may be empty: the status can fail on bits that this
                    // sensor and point mapping does not label.
                    warningStrings = coll.toArray(new String[0]);
                }
            }
        }
        return warningStrings;
    }

    public static boolean byteArrayToSuccessfulCalibrationStatus(byte[] byteArray, LAConstants.SENSOR sensorType, LAConstants.CALIBRATION_POINT calibrationPoint) {
        boolean result = false;
        // Anything but exactly four bytes returns false, so a malformed reply never counts as a
        // successful calibration.
        if ((byteArray == null) || (byteArray.length !=4)) {
    		Log.e(TAG,"byteArrayToSuccessfulCalibrationStatus wrong input");
        } else {
            boolean[] bitArray = byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"byteArrayToSuccessfulCalibrationStatus wrong bit conversion");
            } else {
                // The status starts as success, and each flagged bit in the checked range clears
                // it.
                result = true;
                // for ts1 checking only command specific bits, otherwise all
                if (LAConstants.isTS1Register(sensorType)) {
                    if (calibrationPoint == LAConstants.CALIBRATION_POINT.CALIBRATION_POINT_1) {
                        for (int i=0; i<=7; i++) {
                            if (bitArray[31-i]) result = false;
                        }
                        if (bitArray[0]) result = false;
                    } else if (calibrationPoint == LAConstants.CALIBRATION_POINT.CALIBRATION_POINT_2) {
                        for (int i=8; i<=15; i++) {
                            if (bitArray[31-i]) result = false;
                        }
                        if (bitArray[1]) result = false;
                    } else if (calibrationPoint == LAConstants.CALIBRATION_POINT.CALIBRATION_POINT_6) {
                        for (int i=24; i<=28; i++) {
                            if (bitArray[31-i]) result = false;
                        }
                    } else {
                        // wrong calibrationPoint
                    	Log.e(TAG,"unknown calibration point");
                    	// Under TS1, a calibration point other than 1, 2 or 6 is treated as
                    	// failure.
                    	result = false;
                    }
                } else {
                    // For non-TS1 registers, any set bit means failure, so only an all-zero word
                    // counts as success.
                    for (int i=0; i<32; i++) {
                        if (bitArray[i]) result = false;
                    }
                }
            }
        }
        return result;
    }

    public static boolean byteArrayToCP6Active(byte[] byteArray) {
        boolean result = false;
        if ((byteArray == null) || (byteArray.length !=4)) {
            Log.e(TAG,"");
        } else {
            boolean[] bitArray = byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
	            Log.e(TAG,"byteArrayToCP6active wrong bit conversion");
            } else {
                // Index 3 is bit 0x10 of the first byte, value bit 28: {0x10,0,0,0} returns true.
                // This is the same index that the CP6 label mappings in
                // byteArrayToCalibrationStatusStrings read.
                if (bitArray[3]) result = true;
            }
        }
        return result;
    }

    public static boolean byteArrayToCPAvailable(byte[] byteArray, int calibrationPointNumber, LAConstants.SENSOR sensorType) {
        boolean result = false;
        // The calibration point number must lie in 0..31, and the word must be exactly four bytes.
        // Otherwise the method returns false.
        if ((byteArray == null) || (byteArray.length !=4) || (calibrationPointNumber < 0) || (calibrationPointNumber > 31)) {
    		Log.e(TAG,"byteArrayToCPAvailable wrong input");
        } else {
            boolean[] bitArray = byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"byteArrayToCPAvailable wrong bit conversion");
            } else {
            // for ts1 it's another mapping
                if (LAConstants.isTS1Register(sensorType)) {
                    // For TS1 the number is 1-based: point 1 reads index 31, the least significant
                    // bit, so {0,0,0,0x01} means point 1 is available.
                    result = bitArray[32-calibrationPointNumber];
                } else {
                    // For other registers the number is 0-based: point 0 reads index 31 and point
                    // 31 reads index 0.
                    result = bitArray[31-calibrationPointNumber];
                }
            }
        }
        return result;
    }

    public static boolean byteArrayToMeasurementValueAvailable(byte[] byteArray, int measurementValueNumber) {
        boolean result = false;
        // Measurement value numbers are 1-based, from 1 to 32.
        if ((byteArray == null) || (byteArray.length !=4) || (measurementValueNumber < 1) || (measurementValueNumber > 32)) {
    		Log.e(TAG,"byteArrayToMeasurementValueAvailable wrong input");
        } else {
            boolean[] bitArray = byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"byteArrayToMeasurementValueAvailable wrong bit conversion");
            } else {
                // Number n reads index 32 - n: value 1 is the least significant bit (index 31) and
                // value 32 the most significant bit (index 0).
                result = bitArray[31-(measurementValueNumber-1)];
            }
        }
        return result;
    }

    public static int[] byteArrayToMeasurementValueAvailable(byte[] byteArray) {
        int[] result = null;
        if ((byteArray == null) || (byteArray.length !=4)) {
    		Log.e(TAG,"BLEHandler.byteArrayToMeasurementValueAvailable invalid arguments");
        } else {
            boolean[] bitArray = byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"BLEHandler.byteArrayToMeasurementValueAvailable wrong bit conversion");
            } else {
                // calculating number of true values
                int count = 0;
                // The first pass counts set bits so that the result array can be allocated at its
                // exact size.
                for (int i=0; i<=31; i++) {
                    if (bitArray[i]) count++;
                }
                result = new int[count];
                int curPos = 0;
                // The second pass lists the 1-based numbers of the set bits in ascending order:
                // {0,0,0,0x05} sets indexes 31 and 29, giving [1, 3]. An all-zero word gives an
                // empty array.
                for (int i=1; i<=32; i++) {
                    if (bitArray[32-i]) {
                        result[curPos] = i;
                        curPos++;
                    }
                }
            }
        }
        return result;
    }

    public static boolean byteArrayToParameterAvailable(byte[] byteArray, int parameterNumber) {
        boolean result = false;
        // Parameter numbers are 1-based, 1 to 32, with the same bit mapping as the measurement
        // values.
        if ((byteArray == null) || (byteArray.length !=4) || (parameterNumber < 1) || (parameterNumber > 32)) {
    		Log.e(TAG,"byteArrayToParameterAvailable wrong input");
        } else {
            boolean[] bitArray = byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"byteArrayToParameterAvailable wrong bit conversion");
            } else {
                // Parameter 1 is the least significant bit (index 31) and parameter 32 the most
                // significant bit (index 0).
                result = bitArray[31-(parameterNumber-1)];
            }
        }
        return result;
    }

    public static int[] byteArrayToParameterAvailable(byte[] byteArray) {
        int[] result = null;
        if ((byteArray == null) || (byteArray.length !=4)) {
    		Log.e(TAG,"BLEHandler.byteArrayToParameterAvailable invalid arguments");
        } else {
            boolean[] bitArray = byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"BLEHandler.byteArrayToParameterAvailable wrong bit conversion");
            } else {
                // calculating number of true values
                int count = 0;
                // The count sizes the result so that the second loop fills it exactly.
                for (int i=0; i<=31; i++) {
                    if (bitArray[i]) count++;
                }
                result = new int[count];
                int curPos = 0;
                // The numbers come out in ascending order: {0x80,0,0,0x01} gives [1, 32].
                for (int i=1; i<=32; i++) {
                    if (bitArray[32-i]) {
                        result[curPos] = i;
                        curPos++;
                    }
                }
            }
        }
        return result;
    }

    public static boolean byteArrayToCoefficientAvailable(byte[] byteArray, int coefficientNumber) {
        boolean result = false;
        // Coefficients are numbered 1 to 10. Numbers outside that range return false.
        if ((byteArray == null) || (byteArray.length !=4) || (coefficientNumber < 1) || (coefficientNumber > 10)) {
    		Log.e(TAG,"byteArrayToCoefficientAvailable wrong input");
        } else {
            boolean[] bitArray = byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"byteArrayToCoefficientAvailable wrong bit conversion");
            } else {
                // Coefficient n reads index 10 - n. Coefficient 1 is index 9, value bit 22, and
                // coefficient 10 is index 0, value bit 31, so the coefficients occupy the ten
                // highest bits.
                result = bitArray[31-(coefficientNumber + 21)];
            }
        }
        return result;
    }

    public static String[] byteArrayToBitwiseMeasurementWarnings(byte[] byteArray, LAConstants.SENSOR sensorType) {
        String[] warningStrings = null;
        // The 16-byte block holds four 32-bit words: measurement (bytes 0 to 3), calibration (4 to
        // 7), interface (8 to 11) and hardware (12 to 15). The same layout is read by the error
        // methods below.
        if ((byteArray == null) || (byteArray.length !=16)) {
    		Log.e(TAG,"byteArrayToBitwiseMeasurementWarnings wrong input");
        } else {
            // first 4 bytes are our necessary data set
            byte[] measurementWarningsByteArray = new byte[4];
            // Only the measurement word is copied out and decoded. The other twelve bytes are
            // ignored by this method.
            System.arraycopy(byteArray, 0, measurementWarningsByteArray, 0, 4);
            boolean[] bitArray = byteArrayToBitArray(measurementWarningsByteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
            	Log.e(TAG,"byteArrayToBitwiseMeasurementWarnings wrong bit conversion");
            } else {
                List<String> strings = new ArrayList<String>();
                // Indexes 31 to 29 (value bits 0 to 2) describe the main reading, and their labels
                // depend on the sensor family. CPW adds two USP labels at indexes 28 and 27.
                switch (sensorType) {
                    case H_ODO_SENSOR:
                    case LDO_SENSOR:
                    case MB_ODO_SENSOR:
                    case EDO_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_do_reading_below_lower_limit));
                        if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_do_reading_above_upper_limit));
                        if (bitArray[29]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_do_reading_unstable));
                        break;

                    case EPH_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_ph_reading_below_lower_limit));
                        if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_ph_reading_above_upper_limit));
                        if (bitArray[29]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_ph_reading_unstable));
                        break;

                    case ERX_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_redox_reading_below_lower_limit));
                        if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_redox_reading_above_upper_limit));
                        if (bitArray[29]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_redox_reading_unstable));
                        break;

                    case CON_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_cond_reading_below_lower_limit));
                        if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_cond_reading_above_upper_limit));
                        if (bitArray[29]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_cond_reading_unstable));
                        break;

                    case CPW_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_cond_reading_below_lower_limit));
                        if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_cond_reading_above_upper_limit));
                        if (bitArray[29]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_cond_reading_unstable));
                        if (bitArray[28]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_usp_warning));
                        if (bitArray[27]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_usp_alarm));
                        break;

                    default:
                        strings.add(HDMmobileApp.getContext().getString(R.string.unknown_sensor_type));
                        break;
                    }
                
                // The groups for the further readings sit at fixed indexes whatever the sensor
                // type, each group five indexes below the one before: 26, 21, 16, 11 and 6.
                if (bitArray[26]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_pmc2_reading_below_lower_limit));
                if (bitArray[25]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_pmc2_reading_above_upper_limit));
                if (bitArray[24]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_pmc2_reading_unstable));

                if (bitArray[21]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_pmc3_reading_below_lower_limit));
                if (bitArray[20]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_pmc3_reading_above_upper_limit));
                if (bitArray[19]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_pmc3_reading_unstable));

                if (bitArray[16]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_pmc4_reading_below_lower_limit));
                if (bitArray[15]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_pmc4_reading_above_upper_limit));
                if (bitArray[14]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_pmc4_reading_unstable));

                if (bitArray[11]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_pmc5_reading_below_lower_limit));
                if (bitArray[10]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_pmc5_reading_above_upper_limit));
                if (bitArray[9]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_pmc5_reading_unstable));

                if (bitArray[6]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_t_reading_below_lower_limit));
                if (bitArray[5]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_t_reading_above_upper_limit));
                if (bitArray[4]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_t_reading_unstable));

                // Index 0 (value bit 31) has a sensor-specific meaning for the ODO types and EDO.
                // The other types add no label for it.
                switch (sensorType) {
                    case H_ODO_SENSOR:
                    case LDO_SENSOR:
                    case MB_ODO_SENSOR:
                        if (bitArray[0]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_measurement_not_running));
                        break;
                    case EDO_SENSOR:
                        if (bitArray[0]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_warning_polarization_stabilisation_active));
                        break;
                    default:
                        break;
                }

                // The array is empty but not null when no mapped bit is set.
                warningStrings = strings.toArray(new String[0]);
            }
        }
        return warningStrings;
    }

    public static String[] byteArrayToBitwiseCalibrationWarnings(byte[] byteArray, LAConstants.SENSOR sensorType) {
        String[] calibrationStrings = null;
        if ((byteArray == null) || (byteArray.length != 16)) {
    		Log.e(TAG,"byteArrayToBitwiseCalibrationWarnings wrong input");
        } else {
            // bytes 4 to 7 are our necessary data set
            byte[] ba = new byte[4];
            // Only the calibration word, bytes 4 to 7, is decoded here.
            System.arraycopy(byteArray, 4, ba, 0, 4);
            boolean[] bitArray = byteArrayToBitArray(ba);
            if ((bitArray == null) || (bitArray.length != 32)) {
    			Log.e(TAG,"byteArrayToBitwiseCalibrationWarnings wrong bit conversion");
            } else {
                List<String> strings = new ArrayList<String>();
                // Indexes 31 and 30 carry the recommendation and last-failure flags for the main
                // reading. Only the DO family adds a third flag at index 29.
                switch (sensorType) {
                    case H_ODO_SENSOR:
                    case LDO_SENSOR:
                    case MB_ODO_SENSOR:
                    case EDO_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_do_calibration_recommended));
                        if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_do_last_calibration_not_successful));
                        if (bitArray[29]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_do_replace_sensor_cap));
                        break;

                    case EPH_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_ph_calibration_recommended));
                        if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_ph_last_calibration_not_successful));
                        break;

                    case ERX_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_redox_calibration_recommended));
                        if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_redox_last_calibration_not_successful));
                        break;

                    case CON_SENSOR:
                    case CPW_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_cond_calibration_recommended));
                        if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_cond_last_calibration_not_successful));
                        break;

                    default:
                        strings.add(HDMmobileApp.getContext().getString(R.string.unknown_sensor_type));
                        break;
                }
                
                // The per-reading pairs repeat with a stride of five indexes: 26/25, 21/20, 16/15,
                // 11/10 and 6/5. They are added for every sensor type.
                if (bitArray[26]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_pmc2_calibration_recommended));
                if (bitArray[25]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_pmc2_last_calibration_not_successful));

                if (bitArray[21]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_pmc3_calibration_recommended));
                if (bitArray[20]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_pmc3_last_calibration_not_successful));

                if (bitArray[16]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_pmc4_calibration_recommended));
                if (bitArray[15]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_pmc4_last_calibration_not_successful));

                if (bitArray[11]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_pmc5_calibration_recommended));
                if (bitArray[10]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_pmc5_last_calibration_not_successful));

                if (bitArray[6]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_pmc6_calibration_recommended));
                if (bitArray[5]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_warning_pmc6_last_calibration_not_successful));

                calibrationStrings = strings.toArray(new String[0]);
            }
        }
        return calibrationStrings;
    }

    public static String[] byteArrayToBitwiseInterfaceWarnings(byte[] byteArray, LAConstants.SENSOR sensorType) {
        String[] interfaceStrings = null;
        if ((byteArray == null) || (byteArray.length != 16)) {
    		Log.e(TAG,"byteArrayToBitwiseInterfaceWarnings wrong input");
        } else {
            // bytes 8 to 11 are our necessary data set
            byte[] ba = new byte[4];
            // Only the interface word, bytes 8 to 11, is decoded here.
            System.arraycopy(byteArray, 8, ba, 0, 4);
            boolean[] bitArray = byteArrayToBitArray(ba);
            if ((bitArray == null) || (bitArray.length != 32)) {
    			Log.e(TAG,"byteArrayToBitwiseInterfaceWarnings wrong bit conversion");
            } else {
                List<String> strings = new ArrayList<String>();
                // The three ODO types read one current output (indexes 31 to 27) and an ECS group
                // (26 to 24). Every other type, including unknown ones, takes the default branch
                // with two current outputs (31 to 27 and 23 to 19) and gets no unknown-sensor
                // label.
                switch (sensorType) {
                    case H_ODO_SENSOR:
                    case LDO_SENSOR:
                    case MB_ODO_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_value_below_4));
                        if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_value_above_20));
                        if (bitArray[29]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_current_set_point_not_met));
                        if (bitArray[28]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_voltage_too_low));
                        if (bitArray[27]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_voltage_too_high));

                        if (bitArray[26]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_ecs_value_above_limit));
                        if (bitArray[25]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_ecs_current_set_point_not_met));
                        if (bitArray[24]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_ecs_external_wiring_not_correct));
                        break;

                    default:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_1_value_below_4));
                        if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_1_value_above_20));
                        if (bitArray[29]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_1_current_set_point_not_met));
                        if (bitArray[28]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_1_voltage_too_low));
                        if (bitArray[27]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_1_voltage_too_high));

                        if (bitArray[23]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_2_value_below_4));
                        if (bitArray[22]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_2_value_above_20));
                        if (bitArray[21]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_2_current_set_point_not_met));
                        if (bitArray[20]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_2_voltage_too_low));
                        if (bitArray[19]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_warning_4_20_2_voltage_too_high));
                        break;
                }
                
                interfaceStrings = strings.toArray(new String[0]);
            }
        }
        return interfaceStrings;
    }

    public static String[] byteArrayToBitwiseHardwareWarnings(byte[] byteArray) {
        String[] hardwareStrings = null;
        if ((byteArray == null) || (byteArray.length != 16)) {
    		Log.e(TAG,"byteArrayToBitwiseHardwareWarnings wrong input");
        } else {
            // bytes 12 to 15 are our necessary data set
            byte[] ba = new byte[4];
            // Only the hardware word, bytes 12 to 15, is decoded. The method takes no sensor type,
            // so its mapping is the same for all sensors.
            System.arraycopy(byteArray, 12, ba, 0, 4);
            boolean[] bitArray = byteArrayToBitArray(ba);
            if ((bitArray == null) || (bitArray.length != 32)) {
    			Log.e(TAG,"byteArrayToBitwiseHardwareWarnings wrong bit conversion");
            } else {
                List<String> strings = new ArrayList<String>();

                // Only the seven listed indexes are mapped. Other set bits in this word produce no
                // label.
                if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_warning_power_supply_voltage_too_low));
                if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_warning_power_supply_voltage_too_high));
                if (bitArray[29]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_warning_temperature_reading_below_min));
                if (bitArray[28]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_warning_temperature_reading_above_max));
                if (bitArray[15]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_warning_external_oscillator_defective));
                if (bitArray[9]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_warning_eeprom_close_to_x_cycles));
                if (bitArray[8]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_warning_flash_close_to_10000_cycles));

                hardwareStrings = strings.toArray(new String[0]);
            }
        }
        return hardwareStrings;
    }

    public static String[] byteArrayToBitwiseMeasurementErrors(byte[] byteArray, LAConstants.SENSOR sensorType) {
        String[] errorStrings = null;
        if ((byteArray == null) || (byteArray.length != 16)) {
    		Log.e(TAG,"byteArrayToBitwiseMeasurementErrors wrong input");
        } else {
            // first 4 bytes are our necessary data set
            byte[] ba = new byte[4];
            // The error block uses the same 16-byte layout as the warnings, and this method reads
            // the measurement word in bytes 0 to 3.
            System.arraycopy(byteArray, 0, ba, 0, 4);
            boolean[] bitArray = byteArrayToBitArray(ba);
            if ((bitArray == null) || (bitArray.length != 32)) {
    			Log.e(TAG,"byteArrayToBitwiseMeasurementErrors wrong bit conversion");
            } else {
                List<String> strings = new ArrayList<String>();
                // Only index 31 depends on the sensor family. Every label after the switch is
                // added for any sensor type whose bit is set.
                switch (sensorType) {
                    case H_ODO_SENSOR:
                    case LDO_SENSOR:
                    case MB_ODO_SENSOR:
                    case EDO_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_do_reading_failure));
                        break;
                    case EPH_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_ph_reading_failure));
                        break;
                    case ERX_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_redox_reading_failure));
                        break;
                    case CON_SENSOR:
                    case CPW_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_cond_reading_failure));
                        break;

                    default:
                        strings.add(HDMmobileApp.getContext().getString(R.string.unknown_sensor_type));
                        break;
                }

                // Index 30 is labelled as a DO pressure error even for non-DO sensors, because it
                // is read outside the sensor switch.
                if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_do_pO2_exceeds_air_pressure));
                
                if (bitArray[26]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_glas_resistance_too_high));
                if (bitArray[25]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_glas_resistance_too_low));
                if (bitArray[24]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_reference_resistance_too_high));
                if (bitArray[23]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_reference_resistance_too_low));

                if (bitArray[21]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_resistance_4_electrodes_too_high));
                if (bitArray[20]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_resistance_4_electrodes_too_low));
                if (bitArray[19]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_resistance_2_electrodes_too_high));
                if (bitArray[18]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_resistance_2_electrodes_too_low));
                
                if (bitArray[16]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_reference_2_potential_too_high));
                if (bitArray[15]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_reference_2_potential_too_low));
                if (bitArray[14]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_reference_2_resistance_too_high));
                if (bitArray[13]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_reference_2_resistance_too_low));

                if (bitArray[11]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_cathode_impedance_too_high));
                if (bitArray[10]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_cathode_impedance_too_low));

                if (bitArray[6]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_T_sensor_defective));

                if (bitArray[4]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_orp_potential_too_high));
                if (bitArray[3]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_orp_potential_too_low));
                if (bitArray[2]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_orp_resistance_too_high));
                if (bitArray[1]) strings.add(HDMmobileApp.getContext().getString(R.string.measurement_error_orp_resistance_too_low));
                
                errorStrings = strings.toArray(new String[0]);
            }
        }
        return errorStrings;
    }

    public static String[] byteArrayToBitwiseCalibrationErrors(byte[] byteArray, LAConstants.SENSOR sensorType) {
        String[] calibrationStrings = null;
        if ((byteArray == null) || (byteArray.length != 16)) {
    		Log.e(TAG,"byteArrayToBitwiseCalibrationErrors wrong input");
        } else {
            // bytes 4 to 7 are our necessary data set
            byte[] ba = new byte[4];
            // Only the calibration error word, bytes 4 to 7, is decoded here.
            System.arraycopy(byteArray, 4, ba, 0, 4);
            boolean[] bitArray = byteArrayToBitArray(ba);
            if ((bitArray == null) || (bitArray.length != 32)) {
    			Log.e(TAG,"byteArrayToBitwiseCalibrationErrors wrong bit conversion");
            } else {
                List<String> strings = new ArrayList<String>();
                // Indexes 31 and 30 are read before the sensor switch, so their labels always come
                // first in the result.
                if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_error_do_sensor_cap_missing));
                if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_error_sensor_failure));

                switch (sensorType) {
                    case H_ODO_SENSOR:
                    case LDO_SENSOR:
                    case MB_ODO_SENSOR:
                    case EDO_SENSOR:
                        // Any of indexes 26, 21, 16 or 11 being set adds a single sensor-failure
                        // label, not one label per bit.
                        if (bitArray[26] || bitArray[21] || bitArray[16] || bitArray[11])
                            strings.add(HDMmobileApp.getContext().getString(R.string.calibration_error_do_sensor_failure));
                        break;
                    case EPH_SENSOR:
                        if (bitArray[26] || bitArray[21] || bitArray[16] || bitArray[11])
                            strings.add(HDMmobileApp.getContext().getString(R.string.calibration_error_ph_sensor_failure));
                        break;
                    case ERX_SENSOR:
                        if (bitArray[26] || bitArray[21] || bitArray[16] || bitArray[11])
                            strings.add(HDMmobileApp.getContext().getString(R.string.calibration_error_redox_sensor_failure));
                        break;
                    case CON_SENSOR:
                    case CPW_SENSOR:
                        if (bitArray[26] || bitArray[21] || bitArray[16] || bitArray[11])
                            strings.add(HDMmobileApp.getContext().getString(R.string.calibration_error_cond_sensor_failure));
                        break;

                    default:
                        strings.add(HDMmobileApp.getContext().getString(R.string.unknown_sensor_type));
                        break;
                }

                // Index 6 is checked for every sensor type, after the sensor-specific label.
                if (bitArray[6]) strings.add(HDMmobileApp.getContext().getString(R.string.calibration_error_t_sensor_failure));

                calibrationStrings = strings.toArray(new String[0]);
            }
        }
        return calibrationStrings;
    }

    public static String[] byteArrayToBitwiseInterfaceErrors(byte[] byteArray, LAConstants.SENSOR sensorType) {
        String[] interfaceStrings = null;
        if ((byteArray == null) || (byteArray.length != 16)) {
    		Log.e(TAG,"byteArrayToBitwiseInterfaceErrors wrong input");
        } else {
            // bytes 8 to 11 are our necessary data set
            byte[] ba = new byte[4];
            // Only the interface error word, bytes 8 to 11, is decoded here.
            System.arraycopy(byteArray, 8, ba, 0, 4);
            boolean[] bitArray = byteArrayToBitArray(ba);
            if ((bitArray == null) || (bitArray.length != 32)) {
    			Log.e(TAG,"byteArrayToBitwiseInterfaceErrors wrong bit conversion");
            } else {
                List<String> strings = new ArrayList<String>();
                // The ODO types have one current output (indexes 31 and 30). The other named types
                // have two (31/30 and 23/22), and unlisted types get the unknown-sensor label.
                switch (sensorType) {
                    case H_ODO_SENSOR:
                    case LDO_SENSOR:
                    case MB_ODO_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_error_4_20_defective_open_circuit));
                        if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_error_4_20_defective_short_circuit));
                        break;
                    case EPH_SENSOR:
                    case EDO_SENSOR:
                    case ERX_SENSOR:
                    case CON_SENSOR:
                    case CPW_SENSOR:
                        if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_error_4_20_1_defective_open_circuit));
                        if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_error_4_20_1_defective_short_circuit));
                        if (bitArray[23]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_error_4_20_2_defective_open_circuit));
                        if (bitArray[22]) strings.add(HDMmobileApp.getContext().getString(R.string.interface_error_4_20_2_defective_short_circuit));
                        break;

                    default:
                        strings.add(HDMmobileApp.getContext().getString(R.string.unknown_sensor_type));
                        break;
                }
                interfaceStrings = strings.toArray(new String[0]);
            }
        }
        return interfaceStrings;
    }

    public static String[] byteArrayToBitwiseHardwareErrors(byte[] byteArray) {
        String[] hardwareStrings = null;
        if (byteArray == null || (byteArray.length != 16)) {
    		Log.e(TAG,"byteArrayToBitwiseHardwareErrors wrong input");
        } else {
            // bytes 12 to 15 are our necessary data set
            byte[] ba = new byte[4];
            // Only the hardware error word, bytes 12 to 15, is decoded here.
            System.arraycopy(byteArray, 12, ba, 0, 4);
            boolean[] bitArray = byteArrayToBitArray(ba);
            if ((bitArray == null) || (bitArray.length != 32)) {
    			Log.e(TAG,"byteArrayToBitwiseHardwareErrors wrong bit conversion");
            } else {
                List<String> strings = new ArrayList<String>();
                // The mapping is fixed and independent of sensor type. Bits other than the twelve
                // listed produce no label.
                if (bitArray[31]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_error_sensor_supply_voltage_far_too_low));
                if (bitArray[30]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_error_sensor_supply_voltage_far_too_high));
                if (bitArray[29]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_error_temperature_reading_far_below_min));
                if (bitArray[28]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_error_temperature_reading_far_above_max));
                if (bitArray[23]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_error_internal_power_supply_low));
                if (bitArray[22]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_error_5v_power_supply_low));
                if (bitArray[21]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_error_ecs_reference_channel_failure));
                if (bitArray[15]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_error_red_channel_failure));
                if (bitArray[13]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_error_red_signal_failure));
                if (bitArray[9]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_error_eeprom_memory_defective));
                if (bitArray[8]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_error_flash_memory_defective));
                if (bitArray[7]) strings.add(HDMmobileApp.getContext().getString(R.string.hardware_error_internal_communication_failure));
                hardwareStrings = strings.toArray(new String[0]);
            }
        }
        return hardwareStrings;
    }

    public static boolean byteArrayToInterfaceAvailable(byte[] byteArray, LAConstants.INTERFACE interfaceConstant) {
        boolean result = false;
        if ((byteArray == null) || (byteArray.length != 4))
        {
    		Log.e(TAG,"byteArrayToInterfaceAvailable invalid arguments");
        } else {
            boolean[] bitArray = byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"byteArrayToInterfaceAvailable wrong bit conversion");
            } else {
                // INTERFACE_NA returns false without reading any bit. Otherwise getValue() is
                // taken as a 1-based bit number, so value 1 reads index 31, the least significant
                // bit.
                if (interfaceConstant != LAConstants.INTERFACE.INTERFACE_NA) {
                    result = bitArray[31-(interfaceConstant.getValue()-1)];
                }
            }
        }
        return result;
    }

    public static List<BitObject> byteArrayToBitwiseInterfaceModes(byte[] byteArray) {
        List<BitObject> interfaceModes = null;
        if ((byteArray == null) || (byteArray.length != 4)) {
    		Log.e(TAG,"byteArrayToBitwiseInterfaceModes invalid arguments");
        } else {
            boolean[] bitArray = byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"byteArrayToBitwiseInterfaceModes wrong bit conversion");
            } else {
                // The off entry always comes first, with an all-zero code, so a selection list
                // always has at least one item.
                interfaceModes = new ArrayList<BitObject>();
                interfaceModes.add(new BitObject(LAHelpers.bitToByteArray(-1, 4), HDMmobileApp.getContext().getString(R.string.interface_mode_off)));                
                // Each offered mode carries a code with only its own bit set, ready to be written
                // back: index 31 gives {0,0,0,0x01} and index 23 gives {0,0,0x01,0}.
                if (bitArray[31]) interfaceModes.add(new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.interface_mode_4_20_fixed)));
                if (bitArray[30]) interfaceModes.add(new BitObject(LAHelpers.bitToByteArray(30, 4), HDMmobileApp.getContext().getString(R.string.interface_mode_4_20_linear)));
                if (bitArray[29]) interfaceModes.add(new BitObject(LAHelpers.bitToByteArray(29, 4), HDMmobileApp.getContext().getString(R.string.interface_mode_4_20_bilinear)));
                if (bitArray[28]) interfaceModes.add(new BitObject(LAHelpers.bitToByteArray(28, 4), HDMmobileApp.getContext().getString(R.string.interface_mode_4_20_threshold)));
                if (bitArray[27]) interfaceModes.add(new BitObject(LAHelpers.bitToByteArray(27, 4), HDMmobileApp.getContext().getString(R.string.interface_mode_4_20_function)));
                if (bitArray[23]) interfaceModes.add(new BitObject(LAHelpers.bitToByteArray(23, 4), HDMmobileApp.getContext().getString(R.string.interface_mode_ecs_fixed)));
                if (bitArray[22]) interfaceModes.add(new BitObject(LAHelpers.bitToByteArray(22, 4), HDMmobileApp.getContext().getString(R.string.interface_mode_ecs)));
                if (bitArray[21]) interfaceModes.add(new BitObject(LAHelpers.bitToByteArray(21, 4), HDMmobileApp.getContext().getString(R.string.interface_mode_ecs_pwm_fix)));
                
                // if all bits 0 then only the off mode is offered
                boolean empty = true;
                // When the word is zero, the result holds only the off entry.
                for (int i=0; i<bitArray.length; i++) {
                    if (bitArray[i] == true) empty = false;
                }
                if (empty) {
                    List<BitObject> offMode = new ArrayList<BitObject>(1);
                    offMode.add(interfaceModes.get(0));
                    interfaceModes = offMode;
                }
            }
        }
        return interfaceModes;
    }

    public static BitObject byteArrayToBitwiseInterfaceWarningMode(byte[] bytes) {
        BitObject warningMode = null;
        if ((bytes == null) || (bytes.length != 4)) {
        	Log.e(TAG,"byteArrayToBitwiseInterfaceWarningMode invalid arguments");
        } else {
            boolean[] bitArray = byteArrayToBitArray(bytes);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"byteArrayToBitwiseInterfaceWarningMode wrong bit conversion");
            } else {
                // Index 15 (bit 0x01 of the second byte) takes priority over index 14 (bit 0x02).
                // Only one mode is returned: {0,1,0,0} for continuous warnings, {0,2,0,0} for
                // alternating warnings.
                if (bitArray[15]) {
                    warningMode = new BitObject(LAHelpers.bitToByteArray(15, 4), HDMmobileApp.getContext().getString(R.string.interface_warning_mode_continuous_warnings));
                } else if (bitArray[14]) {
                    warningMode = new BitObject(LAHelpers.bitToByteArray(14, 4), HDMmobileApp.getContext().getString(R.string.interface_warning_mode_alternating_warnings));
                } else {
                    // When neither bit is set, the result is the "no output" mode with an all-zero
                    // code, never null.
                    warningMode = new BitObject(LAHelpers.bitToByteArray(-1, 4), HDMmobileApp.getContext().getString(R.string.interface_warning_mode_no_output));
                }
            }
        }
        return warningMode;
    }

    public static List<BitObject> byteArrayToBitwiseStandardsSetModes(byte[] byteArray, LAConstants.SENSOR sensorType) {
        List<BitObject> standardsModes = null;
        if ((byteArray == null) || (byteArray.length !=4)) {
    		Log.e(TAG,"BLEHandler.nsDataToBitwiseStandardsSetModes invalid arguments");
        } else {
            boolean[] bitArray = LAHelpers.byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"BLEHandler.nsDataToBitwiseStandardsSetModes wrong bit conversion");
            } else {
                // Each set bit that the sensor's table knows adds a mode whose code has only that
                // bit set. Sensor types missing from the switch, such as the ODO types, get an
                // empty list.
                standardsModes = new ArrayList<BitObject>();
                switch (sensorType) {
                    case EPH_SENSOR:
                        if (bitArray[31]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_hamilton)));
                        if (bitArray[30]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(30, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_merck_titrisol)));
                        if (bitArray[29]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(29, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_din_19267)));
                        if (bitArray[28]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(28, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_nist_standard)));
                        if (bitArray[27]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(27, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_mettler_toledo)));
                        if (bitArray[26]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(26, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_radiometer)));
                    break;
                    
                    case EDO_SENSOR:
                        if (bitArray[31]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_do_standards)));
                    break;
                    
                    case ERX_SENSOR:
                        if (bitArray[31]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_hamilton)));
                        if (bitArray[30]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(30, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_mettler_toledo)));
                        if (bitArray[29]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(29, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_reagecon)));
                    break;
                    
                    case CON_SENSOR:
                        if (bitArray[31]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_hamilton)));
                        if (bitArray[30]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(30, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_reagecon)));
                        if (bitArray[29]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(29, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_kcl_solutions)));
                        break;
                        
                    case CPW_SENSOR:
                        if (bitArray[31]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_hamilton)));
                        if (bitArray[30]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(30, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_reagecon)));
                        if (bitArray[29]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(29, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_kcl_solutions)));
                        if (bitArray[28]) standardsModes.add(new BitObject(LAHelpers.bitToByteArray(28, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_pure_water)));
                        break;
                    default:
                        break;
                }

                // if all bits 0 then not available
                boolean empty = true;
                // An all-zero word always gives an empty list, meaning no standards set is
                // available.
                for (int i=0; i<bitArray.length; i++) {
                    if (bitArray[i] == true) empty = false;
                }
                if (empty) {
                    standardsModes = new ArrayList<BitObject>(0);
                }
            }
        }
        return standardsModes;
    }

    public static int byteArrayToBitwiseSelectedStandardsSetNumber(byte[] byteArray) {
        // These assertions throw AssertionFailedError instead of logging. The input must be
        // exactly four bytes.
        Assert.assertNotNull(byteArray);
        Assert.assertEquals(4,byteArray.length);
        
        boolean[] bitArray = LAHelpers.byteArrayToBitArray(byteArray);
        Assert.assertNotNull(bitArray);
        Assert.assertEquals(32,bitArray.length);

        // Set numbers starting with 1
        for (int i=1; i<=6; i++) {
            // The lowest set bit among value bits 0 to 5 wins and is returned as a 1-based set
            // number: {0,0,0,0x04} gives 3, and {0,0,0,0x06} gives 2. With none of these set, the
            // method returns -1.
            if (bitArray[32 - i])
                return i;
        }
        return -1;
    }

    public static BitObject byteArrayToBitwiseSelectedStandardsSetManufacturer(byte[] byteArray, LAConstants.SENSOR sensorType) {
        BitObject selectedStandardsSetManufacturerBitObject = null;
        if ((byteArray == null) || (byteArray.length !=4)) {
    		Log.e(TAG,"BLEHandler.byteArrayToBitwiseSelectedStandardsSetManufacturer invalid arguments");
        } else {
            boolean[] boolArray = LAHelpers.byteArrayToBitArray(byteArray);
            if ((boolArray == null) || (boolArray.length != 32)) {
                Log.e(TAG,"BLEHandler.byteArrayToBitwiseSelectedStandardsSetManufacturer wrong bit conversion");
            } else {
                // Bits are tested from index 31 downward and the first one set wins, so only one
                // manufacturer is returned even if several bits are set. The result is null when
                // no known bit is set or the sensor type is not one of the five handled.
                if (sensorType == LAConstants.SENSOR.CON_SENSOR) {
                    if (boolArray[31]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_hamilton));
                    } else if (boolArray[30]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(30, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_reagecon));
                    } else if (boolArray[29]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(29, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_kcl_solutions));
                    }
                } else if (sensorType == LAConstants.SENSOR.CPW_SENSOR) {
                    if (boolArray[31]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_hamilton));
                    } else if (boolArray[30]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(30, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_reagecon));
                    } else if (boolArray[29]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(29, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_kcl_solutions));
                    } else if (boolArray[28]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(28, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_pure_water));
                    }
                } else if (sensorType == LAConstants.SENSOR.EDO_SENSOR) {
                    if (boolArray[31]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_do_standards));
                    }
                } else if (sensorType == LAConstants.SENSOR.EPH_SENSOR) {
                    if (boolArray[31]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_hamilton));
                    } else if (boolArray[30]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(30, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_merck_titrisol));
                    } else if (boolArray[29]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(29, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_din_19267));
                    } else if (boolArray[28]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(28, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_nist_standard));
                    } else if (boolArray[27]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(27, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_mettler_toledo));
                    } else if (boolArray[26]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(26, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_radiometer));
                    }
                } else if (sensorType == LAConstants.SENSOR.ERX_SENSOR) {
                    if (boolArray[31]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_hamilton));
                    } else if (boolArray[30]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(30, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_mettler_toledo));
                    } else if (boolArray[29]) {
                        selectedStandardsSetManufacturerBitObject = new BitObject(LAHelpers.bitToByteArray(29, 4), HDMmobileApp.getContext().getString(R.string.standards_set_mode_reagecon));
                    }
                }
            }
        }
        return selectedStandardsSetManufacturerBitObject;
    }

    public static int[] byteArrayToUserSelectionManualStandardTS1(byte[] byteArray) {
        Assert.assertNotNull(byteArray);
        Assert.assertEquals(4,byteArray.length);

        boolean[] bitArray = LAHelpers.byteArrayToBitArray(byteArray);
        Assert.assertNotNull(bitArray);
        Assert.assertEquals(32,bitArray.length);
        
        // calculating number of true values
        int count = 0;
        // Only indexes 20 to 31 (value bits 0 to 11) are counted, so the array size matches the
        // twelve positions the next loop can report.
        for (int i=20; i<=31; i++) {
            if (bitArray[i]) count++;
        }
        int[] manStandards = new int[count];
        int curPos = 0;
        // The positions come out 1-based and ascending: {0,0,0x08,0x01} sets indexes 20 and 31,
        // giving [1, 12]. Bits above value bit 11 are ignored.
        for (int i=1; i<=12; i++) {
            if (bitArray[32-i]) {
                manStandards[curPos] = i;
                curPos++;
            }
        }

        return manStandards;
    }

    public static int[] byteArrayToUserSelectionManualStandardTS2(byte[] byteArray) {
        Assert.assertNotNull(byteArray);
        Assert.assertEquals(4,byteArray.length);

        boolean[] bitArray = LAHelpers.byteArrayToBitArray(byteArray);
        Assert.assertNotNull(bitArray);
        Assert.assertEquals(32,bitArray.length);
        
        // calculating number of true values
        int count = 0;
        // The TS2 selection uses all 32 bits. The count sizes the array for the listing loop that
        // follows.
        for (int i=0; i<=31; i++) {
            if (bitArray[i]) count++;
        }
        int[] manStandards = new int[count];
        int curPos = 0;
        // Set bits become 1-based positions, lowest first: {0x80,0,0,0x01} gives [1, 32].
        for (int i=1; i<=32; i++) {
            if (bitArray[32-i]) {
                manStandards[curPos] = i;
                curPos++;
            }
        }

        return manStandards;
    }

    public static BitObject byteArrayToBitwiseInterfaceCurrentMG(byte[] byteArray, LAConstants.HMG1 measurementName) {
        BitObject bitwiseInterfaceCurrentMGBitObject = null;
        if ((byteArray == null) || (byteArray.length != 4)) {
    		Log.e(TAG,"BLEHandler.byteArrayToBitwiseInterfaceCurrentMG invalid arguments");
        } else {
            // The word must match a whole LAConstants code exactly. PMC_1_CODE returns code
            // {0,0,0,1}, labelled with the measurement name. PMC_6_CODE returns an empty code with
            // the temperature abbreviation. Anything else returns an all-zero code labelled as not
            // available.
            if (Arrays.equals(byteArray, LAConstants.PMC_1_CODE)) {
                bitwiseInterfaceCurrentMGBitObject = new BitObject(new byte[] {0x00, 0x00, 0x00, 0x01}, measurementName.toString());
            } else if (Arrays.equals(byteArray, LAConstants.PMC_6_CODE)) {
                bitwiseInterfaceCurrentMGBitObject = new BitObject(new byte[] {}, HDMmobileApp.getContext().getString(R.string.output_current_configuration_temperature_abbreviation));
            } else {
                bitwiseInterfaceCurrentMGBitObject = new BitObject(LAHelpers.bitToByteArray(-1, 4), HDMmobileApp.getContext().getString(R.string.output_current_configuration_not_available));
            }
        }
        return bitwiseInterfaceCurrentMGBitObject;
    }

    public static List<BitObject> byteArrayToBitwiseInterfaceAvailHMG(byte[] byteArray, LAConstants.HMG1 measurementName) {
        List<BitObject> tmpInterfaceAvailHMG = null;
        if ((byteArray == null) || (byteArray.length != 4)) {
    		Log.e(TAG,"byteArrayToBitwiseInterfaceAvailHMG invalid arguments");
        } else {
            // The word's contents are not examined. Any 4-byte input yields the same two entries,
            // with the same codes and labels that byteArrayToBitwiseInterfaceCurrentMG produces,
            // so the current selection can be matched against this list.
            tmpInterfaceAvailHMG = new ArrayList<BitObject>();
            tmpInterfaceAvailHMG.add(new BitObject(new byte[] {0x00, 0x00, 0x00, 0x01}, measurementName.toString()));
            tmpInterfaceAvailHMG.add(new BitObject(new byte[] {}, HDMmobileApp.getContext().getString(R.string.output_current_configuration_temperature_abbreviation)));
        }
        return tmpInterfaceAvailHMG;
    }

    public static List<BitObject> byteArrayToBitwiseDigitalIOInterfaceModes(byte[] byteArray) {
        List<BitObject> tmpDigitalInterfaceModes = null;
        if ((byteArray == null) || (byteArray.length != 4)) {
    		Log.e(TAG,"nsDataToBitwiseDigitalIOInterfaceModes invalid arguments");
        } else {
            boolean[] bitArray = LAHelpers.byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"nsDataToBitwiseDigitalIOInterfaceModes wrong bit conversion");
            } else {
                // The off entry, with an all-zero code, comes first. Index 31 then adds {0,0,0,1}
                // and index 30 adds {0,0,0,2}.
                tmpDigitalInterfaceModes = new ArrayList<BitObject>();
                tmpDigitalInterfaceModes.add(new BitObject(LAHelpers.bitToByteArray(-1, 4), HDMmobileApp.getContext().getString(R.string.digital_output_digitaloutput_off)));
                if (bitArray[31]) tmpDigitalInterfaceModes.add(new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.digital_output_digitaloutput_usp_warning)));
                if (bitArray[30]) tmpDigitalInterfaceModes.add(new BitObject(LAHelpers.bitToByteArray(30, 4), HDMmobileApp.getContext().getString(R.string.digital_output_digitaloutput_usp_alarm)));

                // if all bits 0 then show Off
                boolean empty = true;
                for (int i=0; i<32; i++) {
                    if (bitArray[i] == true) empty = false;
                }
                if (empty) {
                    tmpDigitalInterfaceModes.add(new BitObject(LAHelpers.bitToByteArray(-1, 4), HDMmobileApp.getContext().getString(R.string.digital_output_digitaloutput_off)));
                }
            }
        }
        return tmpDigitalInterfaceModes;
    }
    
    public static List<BitObject> byteArrayToBitwiseDigitalIOInvertedOutput(byte[] byteArray) {
        List<BitObject> tmpDigitalInterfaceInverterModes = null;
        if ((byteArray == null) || (byteArray.length != 4)) {
    		Log.e(TAG,"nsDataToBitwiseDigitalIOInvertedOutput invalid arguments");
        } else {
            boolean[] bitArray = LAHelpers.byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"nsDataToBitwiseDigitalIOInvertedOutput wrong bit conversion");
            } else {
                // Both choices are offered whatever the input bits: "no" with an all-zero code and
                // "yes" with index 31, {0,0,0,1}.
                tmpDigitalInterfaceInverterModes = new ArrayList<BitObject>();
                tmpDigitalInterfaceInverterModes.add(new BitObject(LAHelpers.bitToByteArray(-1, 4), HDMmobileApp.getContext().getString(R.string.digital_output_digitaloutput_inverter_no)));
                tmpDigitalInterfaceInverterModes.add(new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.digital_output_digitaloutput_inverter_yes)));

                // if all bits 0 then show No
                boolean empty = true;
                for (int i=0; i<32; i++) {
                    if (bitArray[i] == true) empty = false;
                }
                if (empty) {
                    tmpDigitalInterfaceInverterModes.add(new BitObject(LAHelpers.bitToByteArray(-1, 4), HDMmobileApp.getContext().getString(R.string.digital_output_digitaloutput_inverter_no)));
                }
            }
        }
        return tmpDigitalInterfaceInverterModes;
    }

    public static List<BitObject> byteArrayToBitwiseDigitalIOAssignedHMG(byte[] byteArray) {
        List<BitObject> tmpDigitalInterfaceAssignedHMG = null;
        if ((byteArray == null) || (byteArray.length != 4)) {
    		Log.e(TAG,"nsDataToBitwiseDigitalIOAssignedHMG invalid arguments");
        } else {
            boolean[] bitArray = LAHelpers.byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"nsDataToBitwiseDigitalIOAssignedHMG wrong bit conversion");
            } else {
                tmpDigitalInterfaceAssignedHMG = new ArrayList<BitObject>();
                // Only index 31 is mapped. A non-zero word without that bit therefore yields an
                // empty list.
                if (bitArray[31]) tmpDigitalInterfaceAssignedHMG.add(new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.digital_output_digitaloutput_assignedHMG_Cond)));

                // if all bits 0 then show Off
                boolean empty = true;
                for (int i=0; i<32; i++) {
                    if (bitArray[i] == true) empty = false;
                }
                // Only an all-zero word yields the single off entry with an all-zero code.
                if (empty) {
                    tmpDigitalInterfaceAssignedHMG.add(new BitObject(LAHelpers.bitToByteArray(-1, 4), HDMmobileApp.getContext().getString(R.string.digital_output_digitaloutput_off)));
                }
            }
        }
        return tmpDigitalInterfaceAssignedHMG;
    }

    public static int intToBaudrate(int value) {
        int baudrate = -1;
        // Codes 2 to 7 map to 4800 through 115200 baud. Any other code, including 0, 1 and 8,
        // gives -1. baudrateToInt is the exact inverse.
        switch (value) {
            case 2: baudrate = 4800; break;
            case 3: baudrate = 9600; break;
            case 4: baudrate = 19200; break;
            case 5: baudrate = 38400; break;
            case 6: baudrate = 57600; break;
            case 7: baudrate = 115200; break;
        }
        return baudrate;
    }

    public static int baudrateToInt(int baudrate) {
        int value = -1;
        // Only the six listed rates are accepted. A rate such as 14400 returns -1.
        switch (baudrate) {
            case 4800:   value = 2; break;
            case 9600:   value = 3; break;
            case 19200:  value = 4; break;
            case 38400:  value = 5; break;
            case 57600:  value = 6; break;
            case 115200: value = 7; break;
        }
        return value;
    }

    public static void setUnitsForMeasuringPointAndCoefficientsForTS1Register(LAConstants.SENSOR sensorType, LAParameterFloat unitParam1, LAParameterFloat unitParam2) {
            // The method overwrites the unit field of the objects passed in and returns nothing.
            // unitParam1 gets the code bitToByteArray(0, 4) = {0x80,0,0,0}, and unitParam2, when
            // present, gets {0x40,0,0,0}. unitParam1 must not be null, or the assignment throws
            // NullPointerException.
            if (unitParam2 != null) {
                switch (sensorType) {
                    case MB_ODO_SENSOR:
                        unitParam1.unit = new BitObject(bitToByteArray(0,4),"");
                        unitParam2.unit = new BitObject(bitToByteArray(1,4),"");
                        break;
                    case EPH_SENSOR:
                        unitParam1.unit = new BitObject(bitToByteArray(0,4),"");
                        unitParam2.unit = new BitObject(bitToByteArray(1,4),"");
                        break;
                    case EDO_SENSOR:
                        unitParam1.unit = new BitObject(bitToByteArray(0,4),"");
                        unitParam2.unit = new BitObject(bitToByteArray(1,4),"");
                        break;
                    case ERX_SENSOR:
                        unitParam1.unit = new BitObject(bitToByteArray(0,4),"");
                        unitParam2.unit = new BitObject(bitToByteArray(1,4),"");
                        break;
                    case CON_SENSOR:
                    case CPW_SENSOR:
                        unitParam1.unit = new BitObject(bitToByteArray(0,4),"");
                        unitParam2.unit = new BitObject(bitToByteArray(1,4),"");
                    break;
                    default:
                        unitParam1.unit = new BitObject(bitToByteArray(0,4),"");
                        unitParam2.unit = new BitObject(bitToByteArray(1,4),"");
                        break;
                }
        }
        else
        {
                // Without a second parameter, only unitParam1 is set, with the same {0x80,0,0,0}
                // code.
                switch (sensorType) {
                    case MB_ODO_SENSOR:
                        unitParam1.unit = new BitObject(bitToByteArray(0,4),"");
                        break;
                    case EPH_SENSOR:
                    case ERX_SENSOR:
                        unitParam1.unit = new BitObject(bitToByteArray(0,4),"");
                        break;
                    case EDO_SENSOR:
                        unitParam1.unit = new BitObject(bitToByteArray(0,4),"");
                        break;
                    case CON_SENSOR:
                    case CPW_SENSOR:
                        unitParam1.unit = new BitObject(bitToByteArray(0,4),"");
                        break;
                    default:
                        unitParam1.unit = new BitObject(bitToByteArray(0,4),"");
                        break;
                }

        }
    }

    public static String byteArrayToParity(byte[] byteArray) {
        String parityString = null;
        // Null or any length other than four returns null without logging, unlike most decoders
        // here.
        if ((byteArray == null) || (byteArray.length != 4)) {
            parityString = null;
        } else {
            // Only byte 1 is read: 0 means none, 1 even and 2 odd. Any other value leaves the
            // result null.
            if (byteArray[1] == 0) {
                parityString = HDMmobileApp.getContext().getString(R.string.parity_none);
            } else if (byteArray[1] == 1) {
                parityString = HDMmobileApp.getContext().getString(R.string.parity_even);
            } else if (byteArray[1] == 2) {
                parityString = HDMmobileApp.getContext().getString(R.string.parity_odd);
            }
        }
        return parityString;
    }

    public static int byteArrayToStopBits(byte[] byteArray) {
        int stopBits = -1;
        if ((byteArray == null) || (byteArray.length != 4)) {
            stopBits = -1;
        } else {
            // Only byte 2 is read: 0 means one stop bit and 4 means two. Any other value returns
            // -1.
            if (byteArray[2] == 0) {
                stopBits = 1;
            } else if (byteArray[2] == 4) {
                stopBits = 2;
            }
        }
        return stopBits;
    }

    public static byte[] byteArrayToFunctionCode(byte[] bytes) {
        byte[] functionCode = null;
        // Null or empty input logs and returns null.
        if ((bytes == null) || (bytes.length < 1)) {
    		Log.e(TAG,"BLEHandler.nsDataToFunctionCode invalid argument");
        } else {
            // The first byte is copied into a new one-element array, so callers can compare or
            // change it without touching the reply buffer.
            functionCode = new byte[1];
            System.arraycopy(bytes, 0, functionCode, 0, 1);
        }
        return functionCode;
    }

    public static BitObject byteArrayToBitwiseInterfaceErrorMode(byte[] byteArray) {
        BitObject errorMode = null;
        if ((byteArray == null) || (byteArray.length != 4)) {
    		Log.e(TAG,"byteArrayToBitwiseInterfaceErrorMode invalid arguments");
        } else {
            boolean[] bitArray = LAHelpers.byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"byteArrayToBitwiseInterfaceErrorMode wrong bit conversion");
            } else {
                // Index 31 takes priority over index 30. The result is {0,0,0,1} for continuous
                // errors or {0,0,0,2} for alternating errors.
                if (bitArray[31]) {
                    errorMode = new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.interface_error_mode_continuous_errors));
                } else if (bitArray[30]) {
                    errorMode = new BitObject(LAHelpers.bitToByteArray(30, 4), HDMmobileApp.getContext().getString(R.string.interface_error_mode_alternating_errors));
                } else {
                    // With neither bit set, the "no output" mode with an all-zero code is
                    // returned, never null.
                    errorMode = new BitObject(LAHelpers.bitToByteArray(-1, 4), HDMmobileApp.getContext().getString(R.string.interface_error_mode_no_output));
                }
            }
        }
        return errorMode;
    }

    public static List<BitObject> byteArrayToBitwiseCIPCorrectionModes(byte[] byteArray, String userendFWVersion) {
        List<BitObject> cipCorrectionModes = null;
        if ((byteArray == null) || (byteArray.length !=4) || (userendFWVersion == null)) {
    		Log.e(TAG,"byteArrayToBitwiseCIPCorrectionModes invalid arguments");
        } else {
            boolean[] bitArray = LAHelpers.byteArrayToBitArray(byteArray);
            if ((bitArray == null) || (bitArray.length != 32)) {
                Log.e(TAG,"byteArrayToBitwiseCIPCorrectionModes wrong bit conversion");
            } else {
                // An exact match on one firmware version string forces both correction modes to be
                // offered, whatever the capability bits say.
                boolean isMBODO41 = userendFWVersion.equals("ODOUM041");
                cipCorrectionModes = new ArrayList<BitObject>();
                // The off entry, with an all-zero code, is always first. The compensation mode
                // uses code {0,0,0,1} and the brewery mode {0,0,0,2}.
                cipCorrectionModes.add(new BitObject(LAHelpers.bitToByteArray(-1, 4), HDMmobileApp.getContext().getString(R.string.cip_correction_mode_off)));
                if (bitArray[31] || isMBODO41) {
                    cipCorrectionModes.add(new BitObject(LAHelpers.bitToByteArray(31, 4), HDMmobileApp.getContext().getString(R.string.cip_correction_mode_compensation)));
                }
                if (bitArray[30] || isMBODO41) {
                    cipCorrectionModes.add(new BitObject(LAHelpers.bitToByteArray(30, 4), HDMmobileApp.getContext().getString(R.string.cip_correction_mode_brewery)));
                }
            }
        }
        return cipCorrectionModes;
    }

    public static int getRegisterAddressForDescriptionOfMeasurementValue (int parameter) {
        int registerAddress = -1;
        // The measurement values are laid out as a block with HMG spacing for the first
        // HMGMaxCount items, followed by NMG spacing. Parameters outside 1..MaxCount log and
        // return -1.
        if ((parameter >= 1) && (parameter <= LAConstants.hamiltonSensors_Modbus_MeasurementValuesMaxCount)) {
            int previousItemsFromTS1 = parameter-1;
            // The clamp stops the HMG term growing beyond the HMG block. Example: if HMGMaxCount
            // were 1, parameter 1 gives base, parameter 2 gives base + HMGOffset, and parameter 3
            // gives base + HMGOffset + NMGOffset.
            if (previousItemsFromTS1 > LAConstants.hamiltonSensors_Modbus_MeasurementValuesHMGMaxCount) previousItemsFromTS1 = LAConstants.hamiltonSensors_Modbus_MeasurementValuesHMGMaxCount;
            registerAddress = LAConstants.hamiltonSensors_Modbus_MeasurementValueBaseAddress + (previousItemsFromTS1*LAConstants.hamiltonSensors_Modbus_MeasurementValueHMGOffset) + ((parameter-1-previousItemsFromTS1)*LAConstants.hamiltonSensors_Modbus_MeasurementValueNMGOffset);
        } else {
            Log.e(TAG,"getRegisterAddressForDescriptionOfMeasurementParameter invalid param");
        }
        return registerAddress;
    }    

    public static int getRegisterAddressForAvailUnitOfMeasurementValue (int parameter) {
        int registerAddress = -1;
        // Only parameters inside the HMG block have an available-units field. Higher numbers
        // return -1 without logging.
        if ((parameter >= 1) && (parameter <=LAConstants.hamiltonSensors_Modbus_MeasurementValuesHMGMaxCount)) {
            int descriptionAddress = getRegisterAddressForDescriptionOfMeasurementValue(parameter);
            if (descriptionAddress != -1) {
                registerAddress = descriptionAddress + LAConstants.hamiltonSensors_Modbus_MeasurementValueDescriptionLength;
            }
        }
        return registerAddress;
    }

    public static int getRegisterAddressForValueOfMeasurementValue (int parameter) {
        int registerAddress = -1;
        if (parameter >= 1) {
            // For HMG items the value follows the description and the available-units field.
            if (parameter <=LAConstants.hamiltonSensors_Modbus_MeasurementValuesHMGMaxCount) {
                int availUnitAddress = getRegisterAddressForAvailUnitOfMeasurementValue(parameter);
                if (availUnitAddress != -1) {
                    registerAddress = availUnitAddress + LAConstants.hamiltonSensors_Modbus_MeasurementValueAvailUnitsHMGLength;
                }
            } else if (parameter <= LAConstants.hamiltonSensors_Modbus_MeasurementValuesMaxCount) {
                // For later items there is no available-units field, so the value sits directly
                // after the description.
                int descriptionAddress = getRegisterAddressForDescriptionOfMeasurementValue(parameter);
                if (descriptionAddress != -1) {
                    registerAddress = descriptionAddress + LAConstants.hamiltonSensors_Modbus_MeasurementValueDescriptionLength;
                }
            }
        }
        return registerAddress;
    }

    public static int getRegisterAddressForDescriptionOfRegisterParameter (int parameter) {
        int registerAddress = -1;
        if ((parameter >= 1) && (parameter <= LAConstants.hamiltonSensors_Modbus_RegisterParamMaxCount)) {
            // The register parameters use one uniform stride: parameter 1 is at the base and
            // parameter n at base + (n - 1) × offset.
            registerAddress = LAConstants.hamiltonSensors_Modbus_RegisterParamBaseAddress + ((parameter-1) * LAConstants.hamiltonSensors_Modbus_RegisterParamOffset);
        } else {
            Log.e(TAG,"BLEHandler.getRegisterAddressForDescriptionOfRegisterParameter invalid param");
        }
        return registerAddress;
    }

    public static int getRegisterAddressForAvailUnitOfRegisterParameter (int parameter) {
        int registerAddress = -1;
        // The address builds on the description address. A -1 from an invalid parameter passes
        // through unchanged, so no offset is ever added to -1.
        int descriptionAddress = getRegisterAddressForDescriptionOfRegisterParameter(parameter);
        if (descriptionAddress != -1) {
            registerAddress = descriptionAddress + LAConstants.hamiltonSensors_Modbus_RegisterParamDescriptionLength;
        }
        return registerAddress;
    }

    public static int getRegisterAddressForValueOfRegisterParameter (int parameter) {
        int registerAddress = -1;
        // The value follows the available-units field, so its address is description + description
        // length + available-units length. -1 propagates as above.
        int availUnitAddress = getRegisterAddressForAvailUnitOfRegisterParameter(parameter);
        if (availUnitAddress != -1) {
            registerAddress = availUnitAddress + LAConstants.hamiltonSensors_Modbus_RegisterParamAvailUnitsLength;
        }
        return registerAddress;
    }

    public static int getRegisterAddressForUserSelectedStandardsTS2 (int parameter) {
        int registerAddress = -1;
        // The address is base + (n - 1) × offset for set numbers 1..TS2MaxStandardSets. Outside
        // that range the method returns -1 without logging.
        if ((parameter >= 1) && (parameter <= LAConstants.hamiltonSensors_Modbus_Standard_TS2MaxStandardSets)) {
            registerAddress = LAConstants.hamiltonSensors_Modbus_Standard_TS2UserSelection_BaseRegister + ((parameter-1)*LAConstants.hamiltonSensors_Modbus_Standard_TS2UserSelection_Offset);
        }
        return registerAddress;
    }

    public static int getRegisterAddressForNominalValueAndToleranceOfCalibrationStandardTS1 (int parameter) {
        int registerAddress = -1;
        // The TS1 nominal value and tolerance blocks are spaced evenly: standard 1 is at the base
        // register. An invalid number returns -1 without logging.
        if ((parameter >= 1) && (parameter <= LAConstants.hamiltonSensors_Modbus_Standard_TS1MaxStandards)) {
            registerAddress = LAConstants.hamiltonSensors_Modbus_Standard_TS1NominalValueAndTolerance_BaseRegister + ((parameter-1)*LAConstants.hamiltonSensors_Modbus_Standard_TS1NominalValueAndTolerance_Offset);
        }
        return registerAddress;
    }

    public static int getRegisterAddressForNominalValueAndToleranceOfCalibrationStandardTS2 (int parameter) {
        int registerAddress = -1;
        // The TS2 nominal value and tolerance blocks use the same base-plus-stride scheme, within
        // 1..TS2MaxStandards.
        if ((parameter >= 1) && (parameter <= LAConstants.hamiltonSensors_Modbus_Standard_TS2MaxStandards)) {
            registerAddress = LAConstants.hamiltonSensors_Modbus_Standard_TS2NominalValueAndTolerance_BaseRegister + ((parameter-1)*LAConstants.hamiltonSensors_Modbus_Standard_TS2NominalValueAndTolerance_Offset);
        }
        return registerAddress;
    }

    public static int getRegisterAddressForParametersOfCalibrationStandardTS1 (int parameter) {
        int registerAddress = -1;
        // The TS1 standard parameter blocks use base + (n - 1) × offset. Numbers outside
        // 1..TS1MaxStandards return -1.
        if ((parameter >= 1) && (parameter <= LAConstants.hamiltonSensors_Modbus_Standard_TS1MaxStandards)) {
            registerAddress = LAConstants.hamiltonSensors_Modbus_Standard_TS1Parameters_BaseRegister + ((parameter-1)*LAConstants.hamiltonSensors_Modbus_Standard_TS1Parameters_Offset);
        }
        return registerAddress;
    }

    public static int getRegisterAddressForParametersOfCalibrationStandardTS2 (int parameter) {
        int registerAddress = -1;
        // The TS2 standard parameter blocks use base + (n - 1) × offset. Numbers outside
        // 1..TS2MaxStandards return -1.
        if ((parameter >= 1) && (parameter <= LAConstants.hamiltonSensors_Modbus_Standard_TS2MaxStandards)) {
            registerAddress = LAConstants.hamiltonSensors_Modbus_Standard_TS2Parameters_BaseRegister + ((parameter-1)*LAConstants.hamiltonSensors_Modbus_Standard_TS2Parameters_Offset);
        }
        return registerAddress;
    }

    public static boolean operatorLevelIsLower(OperatorLevel opLevel1, OperatorLevel opLevel2) {
        boolean isLower = false;
        // Levels are compared by their position in the ordered LAConstants array. A level missing
        // from it, including null, has index -1, so it counts as lower than every listed level.
        // Equal levels return false.
        List<OperatorLevel> coll = Arrays.asList(LAConstants.orderedOperatorLevels);
        if (coll != null) {
            int aIndex = coll.indexOf(opLevel1);
            int bIndex = coll.indexOf(opLevel2);
            if (aIndex < bIndex) isLower = true;
        }
        return isLower;
    }

    public static LAConstants.SENSOR getSensorType(SensorDB sensor) {
        LAConstants.SENSOR sensorType;

        // A null sensor gives NA_SENSOR without reading any firmware string.
        if (sensor == null) {
            sensorType = LAConstants.SENSOR.NA_SENSOR;
        } else {
            String userendFWString = sensor.getUserendFWVersion();
            sensorType = getSensorTypeFromFirmwareVersion(userendFWString);
        }

        return sensorType;
    }

    public static LAConstants.SENSOR getSensorTypeFromFirmwareVersion(String userendFWString) {
        LAConstants.SENSOR sensorType = LAConstants.SENSOR.NA_SENSOR;
        
        // The version string needs at least three characters. Null or shorter strings give
        // NA_SENSOR.
        if ((userendFWString != null) && (userendFWString.length() >= 3)) {
            // The first three characters are tested against the prefix chain in order, and the
            // first match decides the type. No match leaves NA_SENSOR.
            String fwTypeString = userendFWString.substring( 0,  3 ); 

            if (fwTypeString == null) {
                sensorType = LAConstants.SENSOR.NA_SENSOR;
            } else if (fwTypeString.equals("")) {
                // Inside the first prefix branch, the single character at index 4 chooses between
                // MB_ODO and H_ODO. This substring needs at least five characters and throws
                // StringIndexOutOfBoundsException on a shorter string.
                String protocolC = userendFWString.substring( 4,  5 ); 

                if (protocolC == null) { 
                    sensorType = LAConstants.SENSOR.NA_SENSOR;
                } else if (protocolC.equals("")) {
                    sensorType = LAConstants.SENSOR.MB_ODO_SENSOR;
                } else if (protocolC.equals("")) {
                    sensorType = LAConstants.SENSOR.H_ODO_SENSOR;
                }
            } else if (fwTypeString.equals("")) {
                sensorType = LAConstants.SENSOR.EDO_SENSOR;
            } else if (fwTypeString.equals("")) {
                sensorType = LAConstants.SENSOR.LDO_SENSOR;
            } else if (fwTypeString.equals("")) {
                sensorType = LAConstants.SENSOR.EPH_SENSOR;
            } else if (fwTypeString.equals("")) {
                sensorType = LAConstants.SENSOR.ERX_SENSOR;
            } else if (fwTypeString.equals("")) {
                sensorType = LAConstants.SENSOR.CON_SENSOR;
            } else if (fwTypeString.equals("")) {
                sensorType = LAConstants.SENSOR.CPW_SENSOR;
            }
        }

        return sensorType;
    }

    public static boolean hasAutoclaving(SensorDB sensor) {
        boolean autoclavingWasAvailableFromStart = false;

        LAConstants.SENSOR sensorType = LAHelpers.getSensorType(sensor);

        // MB_ODO needs firmware version 41 or later. The five other listed types need version 14
        // or later. Every other type, including NA_SENSOR, returns false.
        switch (sensorType) {

            case MB_ODO_SENSOR:
                autoclavingWasAvailableFromStart = sensorHasAtLeastFirmwareVersion(sensor,41);
                break;

            case EPH_SENSOR:
            case EDO_SENSOR:
            case ERX_SENSOR:
            case CON_SENSOR:
            case CPW_SENSOR:
                autoclavingWasAvailableFromStart = sensorHasAtLeastFirmwareVersion(sensor,14);
                break;
            default:
                break;
        }

        return autoclavingWasAvailableFromStart;
    }

    public static boolean sensorHasAtLeastFirmwareVersion(SensorDB sensor, int versionNumber) {
        boolean sensorHasNewerOrSameVersion = false;
        if (sensor != null) {
            // The version number must be non-negative and at least the requested one. An
            // unparsable or too-short string yields -1 and therefore false.
            int fwVersionNumber = getFirmwareVersionNumberFromFirmwareVersion(sensor.getUserendFWVersion());
            if ((fwVersionNumber >= 0) && (fwVersionNumber >= versionNumber)) sensorHasNewerOrSameVersion = true;
        }
        return sensorHasNewerOrSameVersion;
    }

    public static int getFirmwareVersionNumberFromFirmwareVersion(String userendFirmwareVersion) {
        int versionNumber = -1;
        // The version is read from characters 6 and 7 as a decimal number: "ABCDEF14" gives 14.
        // Strings shorter than eight characters give -1. Non-numeric characters there make
        // Integer.valueOf throw NumberFormatException, which is not caught here.
        if ((userendFirmwareVersion != null) && (userendFirmwareVersion.length() >= 8)) {
            String versionNumberSubstring = userendFirmwareVersion.substring( 6,  8 );
            if (versionNumberSubstring != null) {
                Integer versionNumberAsInteger = Integer.valueOf(versionNumberSubstring);
                if (versionNumberAsInteger != null) versionNumber = versionNumberAsInteger;
            }
        }
        return versionNumber;
    }

    public static LAConstants.HMG1 getSensorMeasurementName(SensorDB sensor) {

        LAConstants.HMG1 measurementName;
        // A null sensor gives HMG1.NA.
        if (sensor == null) {
            measurementName = LAConstants.HMG1.NA;
        } else {
            String userendFWString = sensor.getUserendFWVersion();

            // Firmware strings that are null or shorter than three characters give HMG1.NA.
            if ((userendFWString == null) || (userendFWString.length() < 3)) {
                measurementName = LAConstants.HMG1.NA;
            } else {
                // The three-character prefix is matched in the same chain pattern as
                // getSensorTypeFromFirmwareVersion. Each matching branch returns its measurement
                // group at once and skips the final assignment.
                String fwTypeString = userendFWString.substring( 0,  3 );

                if (fwTypeString == null) {
                    measurementName = LAConstants.HMG1.NA;
                } else if (fwTypeString.equals("")) {
                    // In the first prefix branch, the character at index 4 picks the return value.
                    // This needs at least five characters in the string.
                    String protocolC = userendFWString.substring( 4,  5 );

                    if (protocolC == null) {
                        return LAConstants.HMG1.NA;
                    } else if (protocolC.equals("")) {
                        return LAConstants.HMG1.DO;
                    } else if (protocolC.equals("")) {
                        return LAConstants.HMG1.DO;
                    }
                } else if (fwTypeString.equals("")) {
                    return LAConstants.HMG1.DO;
                } else if (fwTypeString.equals("")) {
                    return LAConstants.HMG1.DO;
                } else if (fwTypeString.equals("")) {
                    return LAConstants.HMG1.pH;
                } else if (fwTypeString.equals("")) {
                    return LAConstants.HMG1.ORP;
                } else if (fwTypeString.equals("")) {
                    return LAConstants.HMG1.Cond;
                } else if (fwTypeString.equals("")) {
                    return LAConstants.HMG1.Cond;
                }
                // This line is reached when no prefix matched, or when the first-prefix branch
                // matched neither character test.
                measurementName = LAConstants.HMG1.NA;
            }
        }
        return measurementName;
    }


    // static members

    private static final String asciiStringEncodingCharset = "US-ASCII";
    /**
     * These uppercase digits are indexed by nibble value 0..15 in byteArrayToHexString, so its
     * output is always uppercase.
     */
    public static final char[] hexArray = "0123456789ABCDEF".toCharArray();

}
