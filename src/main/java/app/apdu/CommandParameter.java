/*
 * Maps each named P2 value to its byte; ZERO, CPLC and MSE_AUTHENTICATION share names with
 * ReferenceControl's P1 constants but carry their own bytes.
 */
package app.apdu;

/**
 * P2 byte of an ISO 7816-4 command.
 */
public enum CommandParameter {
    ZERO((byte) 0x00),
    CPLC((byte) 0x7F),
    GENERATE_RANDOM((byte) 0x01),
    MSE_AUTHENTICATION((byte) 0xA4);

    private final byte code;

    CommandParameter(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
