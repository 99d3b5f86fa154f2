package app.apdu;

/**
 * P1 byte of an ISO 7816-4 command.
 */
public enum ReferenceControl {
    ZERO((byte) 0x00),
    CPLC((byte) 0x9F),
    MSE_AUTHENTICATION((byte) 0xC1);

    private final byte code;

    ReferenceControl(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
