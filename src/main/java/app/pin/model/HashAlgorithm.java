/*
 * Hash algorithm identifiers with the byte code used in frames.
 */
package app.pin.model;

import java.util.HashMap;
import java.util.Map;

public enum HashAlgorithm {

    ALG_NONE((byte)0),
    ALG_SHA1((byte)1),
    ALG_SHA256((byte)2),
    ALG_RSA_SHA256((byte)3),
    ALG_UNKNOWN((byte)-1);

    private static Map<Integer, HashAlgorithm> byCode;

    static {
        byCode = new HashMap<>();
        for (HashAlgorithm item : HashAlgorithm.values()) {
            byCode.put((int)item.getCode(), item);
        }
    }

    /**
     * Sign extension makes byte 0xFF find ALG_UNKNOWN; other unlisted codes return null.
     */
    public static HashAlgorithm fromCode(byte code) { return byCode.get((int)code); }

    private byte code;

    HashAlgorithm(byte b) { code = b; }

    public final byte getCode() { return code; }
}
