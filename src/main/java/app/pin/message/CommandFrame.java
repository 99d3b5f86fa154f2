package app.pin.message;

import android.util.Base64;

import app.crypto.codec.Hex;
import app.pin.model.HashAlgorithm;

/**
 * Class holder for sending messages with additional structure
 */
public class CommandFrame {

    private HashAlgorithm prefix;
    private byte flag;
    private PrefixedContainer payload;
    private LengthPrefixedData trailer;

    public CommandFrame(HashAlgorithm prefix, byte flag, PrefixedContainer payload, LengthPrefixedData trailer) {
        this.prefix = prefix;
        this.flag = flag;
        this.payload = payload;
        this.trailer = trailer;
    }

    public String toBase64() {
        return Base64.encodeToString(this.toBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public byte[] toBytes() {
        byte[] result = new byte[2 + payload.getEncodedLength() + trailer.getEncodedLength()];
        result[0] = prefix.getCode();
        result[1] = flag;
        System.arraycopy(payload.toBytes(), 0, result, 2, payload.getEncodedLength());
        System.arraycopy(trailer.toBytes(), 0, result, 2+payload.getEncodedLength(), trailer.getEncodedLength());

        return result;
    }

    @Override
    public String toString() {
        return Hex.toHex(this.toBytes());
    }
}
