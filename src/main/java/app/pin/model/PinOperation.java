/*
 * PIN and PUK operation codes 0 to 6, with -1 for unknown, plus a reverse lookup.
 */
package app.pin.model;

import java.util.HashMap;
import java.util.Map;

public enum PinOperation {

    PIN_VERIFY((byte)0),
    PUK_VERIFY((byte)1),
    PIN_INIT((byte)2),
    PUK_INIT((byte)3),
    PIN_CHANGE((byte)4),
    PUK_CHANGE((byte)5),
    PIN_UNBLOCK((byte)6),
    MODE_UNKNOWN((byte)-1);

    private static Map<Integer, PinOperation> byCode;

    static {
        byCode = new HashMap<>();
        for (PinOperation item : PinOperation.values()) {
            byCode.put((int)item.code, item);
        }
    }

    /**
     * Unlisted codes return null; only -1 yields MODE_UNKNOWN.
     */
    public static PinOperation fromCode(byte code) { return byCode.get((int)code); }

    // Instance variables

    private byte code;

    // API

    PinOperation(byte code) { this.code = code; }
}
