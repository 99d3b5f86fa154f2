/*
 * Walks the bytes from the start, cutting out one tag, one length and one value per turn until the
 * data ends, and gathers the objects in their order of appearance into a TlvMap.
 */
package app.tlv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a run of top-level BER-TLV data objects.
 */
public class TlvParser {

    public static TlvMap parse(byte[] data) {
        List<TlvObject> objects = new ArrayList<>();
        int pos = 0;
        while (pos < data.length) {
            int tagStart = pos;
            // A first tag byte with its low five bits all set starts a multi-byte tag; for 5F 20
            // the tag ends at 20, whose bit 8 is clear.
            if ((data[pos++] & 0x1F) == 0x1F) {
                // Multi-byte tag: further bytes while bit 8 is set
                while ((data[pos++] & 0x80) != 0) {
                    // next tag byte
                }
            }
            byte[] tag = Arrays.copyOfRange(data, tagStart, pos);
            int length = data[pos++] & 0xFF;
            // A length byte above 80 gives the count of length bytes that follow; 82 01 00 gives
            // count 2 and length 256.
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = (length << 8) | (data[pos++] & 0xFF);
                }
            }
            // Stops with an exception when the stated length would run past the end of the input.
            if (pos + length > data.length) {
                throw new IllegalArgumentException("TLV length " + length + " runs past the data at " + pos);
            }
            objects.add(new TlvObject(tag, Arrays.copyOfRange(data, pos, pos + length)));
            pos += length;
        }
        return new TlvMap(objects);
    }
}
