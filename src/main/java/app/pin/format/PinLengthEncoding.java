/*
 * Value type giving the unit and position of a PIN length field, equal and hashed by both.
 */
package app.pin.format;

public final class PinLengthEncoding {

    public enum Mode {
        BITS,
        BYTES
    }

    // Instance variables

    private Mode unit;
    private int pinLengthPosition;

    // API

    public PinLengthEncoding(Mode unit, int pinLengthPosition) {
        this.unit = unit;
        this.pinLengthPosition = pinLengthPosition;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || PinLengthEncoding.class != obj.getClass()) return false;
        PinLengthEncoding target = (PinLengthEncoding)obj;

        if (pinLengthPosition != target.pinLengthPosition) return false;
        return unit == target.unit;
    }

    @Override
    public final int hashCode() {
        // Unit hash times 31 plus position; a null unit counts as 0, so a null unit with position
        // 4 hashes to 4.
        int result = unit != null ? unit.hashCode() : 0;
        result = result * 31 + pinLengthPosition;
        return result;
    }

    @Override
    public final String toString() {
        return "PinLengthEncoding{" +
                "unit=" + unit +
                ", pinLengthPosition=" + pinLengthPosition +
                '}';
    }
}
