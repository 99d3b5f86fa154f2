/*
 * Wraps a label as an immutable value: the array is copied on the way in and on the way out, so
 * callers can't change a stored label.
 */
package app.pin.protocol;

import app.crypto.codec.Hex;

import java.util.Arrays;

/**
 * A 4-byte label of a script command; labels are equal by value.
 */
public final class Info {

    private final byte[] label;

    public Info(byte[] label) {
        this.label = Arrays.copyOf(label, label.length);
    }

    public byte[] getBytes() {
        return Arrays.copyOf(label, label.length);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Info && Arrays.equals(label, ((Info) obj).label);
    }

    @Override
    public int hashCode() {
        // Hash is built from the same bytes that equals compares, so equal labels work as the same
        // map or set key.
        return Arrays.hashCode(label);
    }

    @Override
    public String toString() {
        return Hex.toHex(label);
    }
}
