/*
 * Holds one tag and value pair, each copied on construction and the value copied again on read,
 * and writes it back out as BER bytes.
 */
package app.tlv;

import com.zallador.wrapper.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * One BER-TLV data object.
 */
public class TlvObject {

    private final byte[] tag;
    private final byte[] value;

    TlvObject(byte[] tag, byte[] value) {
        this.tag = Arrays.copyOf(tag, tag.length);
        this.value = Arrays.copyOf(value, value.length);
    }

    public byte[] getValue() {
        return Arrays.copyOf(value, value.length);
    }

    /**
     * Upper or lower case of this string doesn't matter to TlvMap, which compares ignoring case.
     */
    String getTagHex() {
        return HexUtils.toHex(tag);
    }

    /**
     * @return tag, BER length (short form below 128 bytes, else 81 or 82) and value
     */
    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag, 0, tag.length);
        // Worked lengths: 5 bytes gives 05, 200 gives 81 C8, 300 gives 82 01 2C.
        if (value.length < 0x80) {
            out.write(value.length);
        } else if (value.length <= 0xFF) {
            out.write(0x81);
            out.write(value.length);
        } else {
            out.write(0x82);
            // write keeps only the low 8 bits, so this is the high byte and the next call the low
            // byte.
            out.write(value.length >> 8);
            out.write(value.length);
        }
        out.write(value, 0, value.length);
        return out.toByteArray();
    }
}
