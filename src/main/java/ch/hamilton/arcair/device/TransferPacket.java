/*
 * Holds a packet's index together with its payload; the byte array is stored and returned as
 * given, not copied.
 */
package ch.hamilton.arcair.device;

public class TransferPacket {
    private int index;
    private byte[] data;


    public TransferPacket(int _index, byte[] _data) {
        this.index = _index;
        this.data = _data;
    }

    public int getIndex() {
        return this.index;
    }

    public byte[] getData() {
        return this.data;
    }


}
