/*
 * Value type describing a PIN layout: unit, position, alignment and a format picked from a numeric
 * type code. Equality, hash and text cover all four fields.
 */
package app.pin.format;

public final class PinFormat {

    public enum Unit {
        BITS,
        BYTES
    }

    public enum Direction {
        LEFT,
        RIGHT
    }

    public enum Format {
        BINARY,
        BCD,
        ASCII
    }

    // Instance variables

    private Unit unit;
    private int pinPosition;
    private Direction alignment;
    private Format format;

    // API

    public PinFormat(Unit unit, int size, Direction alignment, int type) {
        this.unit = unit;
        // The size argument is stored as pinPosition.
        pinPosition = size;
        this.alignment = alignment;
        // Types 0, 1 and 2 give BINARY, BCD and ASCII; any other number leaves format null, which
        // equals, hashCode and toString all accept.
        switch (type) {
            case 0:
                format = Format.BINARY;
                break;
            case 1:
                format = Format.BCD;
                break;
            case 2:
                format = Format.ASCII;
                break;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || PinFormat.class != obj.getClass()) return false;
        PinFormat target = (PinFormat)obj;

        if (pinPosition != target.pinPosition) return false;
        if (unit != target.unit) return false;
        if (alignment != target.alignment) return false;
        return format == target.format;
    }

    @Override
    public final int hashCode() {
        // Null fields count as 0, so a format with an unmapped type still hashes.
        int result = unit != null ? unit.hashCode() : 0;
        result = result * 31 + pinPosition;
        result = result * 31 + (alignment != null ? alignment.hashCode() : 0);
        result = result * 31 + (format != null ? format.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "PinFormat{" +
                "unit=" + unit +
                ", pinPosition=" + pinPosition +
                ", alignment=" + alignment +
                ", format=" + format +
                '}';
    }
}
