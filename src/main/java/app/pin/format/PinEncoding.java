/*
 * Value type pairing a PIN length-field size with a PIN block size, equal and hashed by both.
 */
package app.pin.format;

public final class PinEncoding {

    // Instance variables

    private int
        pinLengthSize,
        pinBlockSize;

    // API

    public PinEncoding(int pinLengthSize, int pinBlockSize) {
        this.pinLengthSize = pinLengthSize;
        this.pinBlockSize = pinBlockSize;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || PinEncoding.class != obj.getClass()) return false;
        PinEncoding target = (PinEncoding)obj;

        if (pinLengthSize != target.pinLengthSize) return false;
        return pinBlockSize == target.pinBlockSize;
    }

    @Override
    public final int hashCode() {
        // Gives pinLengthSize * 31 + pinBlockSize; sizes 1 and 8 hash to 39, matching equals.
        int result = pinLengthSize;
        result = result * 31 + pinBlockSize;
        return result;
    }

    @Override
    public final String toString() {
        return "PinEncoding{" +
                "pinLengthSize=" + pinLengthSize +
                ", pinBlockSize=" + pinBlockSize +
                '}';
    }
}
