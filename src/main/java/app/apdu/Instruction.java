/*
 * Maps each named instruction to its fixed INS byte, which getCode hands back as a signed Java
 * byte.
 */
package app.apdu;

/**
 * INS byte of an ISO 7816-4 command.
 */
public enum Instruction {
    GET_DATA_APPLICATION((byte) 0xCA),
    GET_CHALLENGE((byte) 0x84),
    MSE_SET((byte) 0x22),
    MUTUAL_AUTHENTICATE((byte) 0x82);

    private final byte code;

    Instruction(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
