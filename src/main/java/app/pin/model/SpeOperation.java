/*
 * SPE operation codes 0 to 3, with -1 for unknown, plus a reverse lookup.
 */
package app.pin.model;

import java.util.HashMap;
import java.util.Map;

public enum SpeOperation {

    SPE_INIT((byte)0),
    SPE_VERIFY((byte)1),
    SPE_CHANGE_PIN((byte)2),
    SPE_UNBLOCK_PIN((byte)3),
    SPE_UNKNOWN((byte)-1);

    private static Map<Integer, SpeOperation> byCode;

    static {
        byCode = new HashMap<>();
        for (SpeOperation item : SpeOperation.values()) {
            byCode.put((int)item.code, item);
        }
    }

    /**
     * Unlisted codes return null; only -1 yields SPE_UNKNOWN.
     */
    public static SpeOperation fromCode(byte code) { return byCode.get((int)code); }

    // Instance variables

    private byte code;

    // API

    SpeOperation(byte code) { this.code = code; }
}
