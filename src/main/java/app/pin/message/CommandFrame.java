/*
 * Serializes a frame of one algorithm code byte, one flag byte, a length-prefixed container and a
 * length-prefixed digest, in that order, and renders it as hex or URL-safe Base64.
 */
package app.pin.message;

import android.util.Base64;

import app.crypto.codec.Hex;
import app.pin.model.HashAlgorithm;

/**
 * Class holder for sending messages with additional structure
 */
public class CommandFrame {

    private HashAlgorithm algorithm;
    private byte flag;
    private PrefixedContainer payload;
    private LengthPrefixedData digest;

    public CommandFrame(HashAlgorithm algorithm, byte flag, PrefixedContainer payload, LengthPrefixedData digest) {
        this.algorithm = algorithm;
        this.flag = flag;
        this.payload = payload;
        this.digest = digest;
    }

    public String toBase64() {
        // NO_WRAP keeps the output on one line and URL_SAFE uses '-' and '_' instead of '+' and
        // '/'; padding is kept.
        return Base64.encodeToString(this.toBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public byte[] toBytes() {
        // Example: an empty container encodes as 12 bytes and a 32-byte digest as 36, giving 2 +
        // 12 + 36 = 50 bytes.
        byte[] result = new byte[2 + payload.getEncodedLength() + digest.getEncodedLength()];
        result[0] = algorithm.getCode();
        result[1] = flag;
        System.arraycopy(payload.toBytes(), 0, result, 2, payload.getEncodedLength());
        System.arraycopy(digest.toBytes(), 0, result, 2+payload.getEncodedLength(), digest.getEncodedLength());

        return result;
    }

    @Override
    public String toString() {
        return Hex.toHex(this.toBytes());
    }
}
