/*
 * Value object for a command's flag byte: the public constructor tests the four low bits and the
 * private one stores the results, so every instance is fixed once built. Getters exist for three
 * flags, while equality and hashing cover all four.
 */
package app.pin.protocol;

import app.crypto.codec.Hex;

/**
 * Class to hold flags from protocol.
 * Flags are read from a single byte.
 *
 * Bits:
 * 0 - store data
 * 1 - error label
 * 2 - check response data
 * 3 - use mask to check response
 */

public final class ProtocolFlags {

    // Instance variables

    private boolean
        storeData,      // 0b 0000 0001
        errorLabel,     // 0b 0000 0010
        checkResponse,  // 0b 0000 0100
        useMask;        // 0b 0000 1000

    // API

    public ProtocolFlags(byte flag) {
        // Bits 4 to 7 are never read, so bytes differing only there give equal flags; with the
        // masks beside the fields, 0x05 sets storeData and checkResponse.
        this(
                Hex.testBit(flag, 0),
                Hex.testBit(flag, 1),
                Hex.testBit(flag, 2),
                Hex.testBit(flag, 3)
        );
    }

    public final boolean getStoreData() {
        return storeData;
    }

    public final boolean getCheckResponse() {
        return checkResponse;
    }

    public final boolean getUseMask() {
        return useMask;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || ProtocolFlags.class != obj.getClass()) return false;
        ProtocolFlags target = (ProtocolFlags)obj;

        if (storeData != target.storeData) return false;
        // errorLabel has no getter but still counts for equality and hashing.
        if (errorLabel != target.errorLabel) return false;
        if (checkResponse != target.checkResponse) return false;
        return useMask == target.useMask;
    }

    @Override
    public final int hashCode() {
        // Folds the flags in field order with factor 31; all four set gives ((1*31+1)*31+1)*31+1 =
        // 30784, and none set gives 0.
        int result = storeData? 1 : 0;
        result = result * 31 + (errorLabel? 1 : 0);
        result = result * 31 + (checkResponse? 1 : 0);
        result = result * 31 + (useMask? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "Flag{" +
                "storeData=" + storeData +
                ", errorLabel=" + errorLabel +
                ", checkResponse=" + checkResponse +
                ", useMask=" + useMask +
                '}';
    }

    /**
     * Only reachable through the byte constructor, so flags always come from a flag byte.
     */
    private ProtocolFlags(boolean storeData, boolean errorLabel, boolean checkResponse, boolean useMask) {
        this.storeData = storeData;
        this.errorLabel = errorLabel;
        this.checkResponse = checkResponse;
        this.useMask = useMask;
    }
}
