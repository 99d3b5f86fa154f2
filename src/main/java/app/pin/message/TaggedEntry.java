/*
 * Encodes one entry as a 4-byte tag from Info.getBytes, a 4-byte big-endian data length, then the
 * copied data; 10 data bytes encode as 18.
 */
package app.pin.message;

import app.crypto.codec.Hex;
import app.pin.protocol.Info;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class TaggedEntry {

    private Info tag;
    private byte[] data;
    private int dataLength;

    public TaggedEntry(Info tag, byte[] data) {
        this.tag = tag;

        // With null data the length stays 0, so getEncodedLength returns 8.
        if (data != null) {
            this.data = Arrays.copyOf(data, data.length);
            this.dataLength = data.length;
        } else this.data = data;
    }

    public int getEncodedLength() {
        return dataLength + 8;
    }

    public byte[] toBytes() {
        byte[] result = new byte[dataLength + 8];
        System.arraycopy(tag.getBytes(), 0, result, 0, 4);
        System.arraycopy(ByteBuffer.allocate(4).putInt(dataLength).array(), 0, result, 4, 4);
        System.arraycopy(data, 0, result, 8, data.length);

        return result;
    }

    @Override
    public String toString() {
        return Hex.toHex(this.toBytes());
    }
}
