/*
 * Collects tagged entries and encodes them as a 4-byte header, a 4-byte big-endian total of the
 * entries' encoded lengths, then each entry's bytes in insertion order. addEntry keeps dataLength
 * current, so getEncodedLength and toBytes agree without measuring the entries again.
 */
package app.pin.message;

import app.crypto.codec.Hex;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContainerMessage {

    private byte[] header;
    private List<TaggedEntry> entries;
    private int dataLength = 0;

    public ContainerMessage() {
        this.entries = new ArrayList<>();
        // Four zero bytes serve as the header until setHeader replaces them; setHeader copies its
        // argument, so later changes by the caller do not reach this message.
        this.header = new byte[] {0x0, 0x0, 0x0, 0x0};
    }

    public int getEncodedLength() {
        return dataLength + 8;
    }

    public byte[] toBytes() {
        // With no entries the result is the header plus a zero length, 8 bytes, which matches
        // getEncodedLength.
        if (dataLength == 0)
            return Hex.concat(header, new byte[] {0,0,0,0});

        byte[] result = new byte[dataLength + 8];
        System.arraycopy(header, 0, result, 0, 4);
        // ByteBuffer writes big-endian, so a total of 20 becomes 00 00 00 14.
        System.arraycopy(ByteBuffer.allocate(4).putInt(dataLength).array(), 0, result, 4, 4);
        int lastPosition = 8;

        for (int i = 0; i < entries.size(); i++) {
            System.arraycopy(entries.get(i).toBytes(), 0, result, lastPosition, entries.get(i).getEncodedLength());
            lastPosition += entries.get(i).getEncodedLength();
        }

        return result;
    }

    @Override
    public String toString() {
        return Hex.toHex(this.toBytes());
    }

    public void addEntry(TaggedEntry taggedEntry) {
        this.entries.add(taggedEntry);
        this.dataLength += taggedEntry.getEncodedLength();
    }

    public void setHeader(byte[] header) {
        this.header = Arrays.copyOf(header, header.length);
    }
}
