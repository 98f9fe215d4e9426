/*
 * Checks LAHelpers' Modbus conversions by round-tripping values through their wire layout. A
 * 32-bit value goes low register word first, so its two 2-byte words are swapped. An ASCII string
 * has its bytes swapped within each 2-byte register and is padded to a 16-byte block. Input of the
 * wrong length gives -1 or null.
 */
package ch.hamilton.arcair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Modbus value conversions: 32-bit values in register word order, ASCII in register byte order. */
@RunWith(RobolectricTestRunner.class)
public class LAHelpersModbusTest {

    @Test
    public void thirtyTwoBitValuesHaveTheirWordsSwapped() {
        // 1.0f is 3F800000; the low word comes first on the wire
        byte[] wire = {0x00, 0x00, 0x3F, (byte) 0x80};
        assertEquals(1.0f, LAHelpers.byteArrayFromModbusRegistersToFloat(wire), 0f);
        // Converting 1.0f to big-endian bytes and swapping the words over bytes 0 to 4 must give
        // the same wire bytes, so exchangeByteArray undoes what the float decode reads.
        assertArrayEquals(wire, LAHelpers.exchangeByteArray(LAHelpers.floatToByteArray(1.0f), 0, 4));

        byte[] intWire = LAHelpers.intForModbusRegistersToByteArray(0x12345678);
        // Worked example: 0x12345678 as big-endian bytes is 12 34 56 78, and swapping the two
        // words gives 56 78 12 34.
        assertArrayEquals(new byte[] {0x56, 0x78, 0x12, 0x34}, intWire);
        assertEquals(0x12345678, LAHelpers.byteArrayFromModbusRegistersToInt(intWire));
        // -2 sets bits in all four bytes, so this checks that the sign survives the swap both
        // ways.
        assertEquals(-2, LAHelpers.byteArrayFromModbusRegistersToInt(LAHelpers.intForModbusRegistersToByteArray(-2)));
    }

    @Test
    public void wrongLengthsAreRefused() {
        // Three bytes is one short of a 32-bit value, so the float decode returns -1.
        assertEquals(-1f, LAHelpers.byteArrayFromModbusRegistersToFloat(new byte[] {0, 0, 0x3F}), 0f);
        assertEquals(-1, LAHelpers.byteArrayFromModbusRegistersToInt(new byte[6]));
        assertNull(LAHelpers.exchangeByteArray(new byte[6], 0, 6));
        // Seventeen characters do not fit the 16-byte block, so the encoder returns null.
        assertNull(LAHelpers.asciiStringForModbusRegistersToByteArray("seventeen chars!!"));
    }

    @Test
    public void asciiStringsAreSwappedPerWordAndPadded() {
        byte[] wire = LAHelpers.asciiStringForModbusRegistersToByteArray("ABC");
        assertEquals(16, wire.length);
        // "ABC" is padded with spaces and swapped per register: "AB" becomes B A, "C " becomes ' '
        // C, and "  " stays as it is.
        assertArrayEquals(new byte[] {'B', 'A', ' ', 'C', ' ', ' '}, LAHelpers.subdataInRange(wire, 0, 6));
        // Decoding swaps back and drops the padding spaces, so the original string comes back.
        assertEquals("ABC", LAHelpers.byteArrayFromModbusRegistersToAsciiString(wire));
    }
}
