/*
 * Script command kinds, each keyed by a one-character code in a lookup map filled once when the
 * enum loads.
 */
package app.pin.model;

import java.util.HashMap;
import java.util.Map;

public enum CommandType {

    CMD_LABEL('L'),
    CMD_MESSAGE('M'),
    CMD_ECHO('e'),
    CMD_OPENCARD('O'),
    CMD_CHECK_ATR('T'),
    CMD_VERIFY_PIN('V'),
    CMD_VERIFY_PIN_SPE('v'),
    CMD_APDU('A'),
    CMD_END_LABEL('E'),
    CMD_RESET('R'),
    CMD_CLOSE_CARD('C'),
    CMD_UNKNOWN('_');

    private static Map<Integer, CommandType> byChar;

    static {
        byChar = new HashMap<>();
        for (CommandType item : CommandType.values()) {
            byChar.put((int)item.code, item);
        }
    }

    /**
     * The byte is sign-extended first, so only ASCII bytes can match; an unlisted byte returns
     * null, not CMD_UNKNOWN.
     */
    public static CommandType fromChar(byte b) { return byChar.get((int)b); }

    // Instance variables

    private char code;

    // API

    CommandType(char code) {
        this.code = code;
    }
}
