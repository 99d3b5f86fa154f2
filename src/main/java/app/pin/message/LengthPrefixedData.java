/*
 * Copies a byte array and encodes it as a 4-byte big-endian length followed by the data, so 3 data
 * bytes encode as 7.
 */
package app.pin.message;

import app.crypto.codec.Hex;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class LengthPrefixedData {

    private byte[] data;
    private int length;

    public LengthPrefixedData(byte[] data) {
        this.data = Arrays.copyOf(data, data.length);
        this.length = data.length;
    }

    public int getEncodedLength() {
        return this.length + 4;
    }

    public byte[] toBytes() {
        byte[] result = new byte[data.length + 4];
        System.arraycopy(ByteBuffer.allocate(4).putInt(length).array(), 0, result, 0, 4);
        System.arraycopy(data, 0, result, 4, data.length);

        return result;
    }

    @Override
    public String toString() {
        return Hex.toHex(this.toBytes());
    }
}
