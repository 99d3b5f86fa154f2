/*
 * Splits a raw card reply into its data and the two trailing status bytes, while keeping a full
 * copy of the reply; success means status 90 00, and hasDataLength adds an exact data length check
 * on top of that.
 */
package app.nfc.apdu;

import java.util.Arrays;

/**
 * Class encapsulating the APDU response of the ICC. Contains data (if present)
 * and response status words.
 */
public class ResponseApdu {

    private byte[] raw;
    private byte[] data;
    private byte sw1;
    private byte sw2;

    ResponseApdu(byte[] rawResponse) {
        if (rawResponse == null || rawResponse.length < 2) {
            throw new IllegalArgumentException("Card response is null or smaller than 2 bytes.");
        }
        raw = Arrays.copyOfRange(rawResponse, 0, rawResponse.length);
        // For a reply of exactly two bytes, data is an empty array rather than null.
        data = Arrays.copyOfRange(rawResponse, 0, rawResponse.length - 2);
        sw1 = rawResponse[rawResponse.length - 2];
        sw2 = rawResponse[rawResponse.length - 1];
    }

    final byte[] getRaw() {
        return raw;
    }

    final byte[] getStatusBytes() {
        return new byte[]{sw1, sw2};
    }

    final boolean isSuccess() {
        return (sw1 == (byte) 0x90) && (sw2 == 0x00);
    }

    public byte[] getData() {
        return data;
    }

    public byte getSw1() {
        return sw1;
    }

    public byte getSw2() {
        return sw2;
    }

    final boolean hasDataLength(int dataLength) {

        // A bare 90 00 reply passes hasDataLength(0), and any non-success status fails for every
        // length.
        return isSuccess() && getData() != null && getData().length == dataLength;
    }
}
