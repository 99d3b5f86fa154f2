/*
 * Outcomes of a script run, each carrying a fixed int code that getCode returns, from -1 to 99.
 */
package app.pin;

public enum ResultCode {

    FAILED(-1),
    SUCCESS(0),
    NO_CONNECTION(1),
    INVALID_COMMAND(2),
    CANCELED(3),
    PIN_BLOCKED(4),
    INVALID_PIN(5),
    INCORRECT_PIN(6),
    UNKNOWN_COMMAND(99),
    ;

    private int code;

    ResultCode(int code) { this.code = code; }

    public final int getCode() { return code; }
}
