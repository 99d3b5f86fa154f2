package app.apdu;

import com.zallador.wrapper.HexUtils;

/**
 * BER-TLV tags of the data objects used by mutual authentication and secure messaging.
 */
public enum DataTag {
    /** Algorithm identifier in the MSE template. */
    ALGORITHM_ID("80"),
    /** Key reference in the MSE template. */
    KEY_REFERENCE("83"),
    /** Usage qualifier in the MSE template. */
    CRT_USAGE("95"),
    /** Padding indicator and encrypted data. */
    CRYPTOGRAM("87"),
    /** Expected length, protected by the MAC. */
    LE_PROTECTED_BY_MAC("97"),
    /** Cryptographic checksum. */
    MAC("8E"),
    /** Status word, protected by the MAC. */
    SW_PROTECTED_BY_MAC("99");

    private final String hexValue;

    DataTag(String hexValue) {
        this.hexValue = hexValue;
    }

    public String getHexValue() {
        return hexValue;
    }

    public byte[] toBytes() {
        return HexUtils.fromHex(hexValue);
    }
}
