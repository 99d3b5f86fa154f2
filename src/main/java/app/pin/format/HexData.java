/*
 * Keeps the source bytes it was built from, shown as hex by toString, and a value array copied on
 * the way in and out so callers never share it.
 */
package app.pin.format;

import app.crypto.codec.Hex;
import app.pin.model.SpeOperation;

import java.util.Arrays;

public final class HexData {

    // Instance variables

    private byte[] value, source;

    // API

    HexData(byte[] bytes) { source = bytes; }

    /**
     * Requires an earlier setValue, since value starts null.
     */
    public final byte[] getValue() { return Arrays.copyOf(value, value.length); }

    /**
     * Requires a non-null array.
     */
    public final void setValue(byte[] value) { this.value = Arrays.copyOf(value, value.length); }

    @Override
    public final String toString() { return Hex.toHex(source); }

    // Build methods (the values passed here are not kept)

    final void setBytes(byte[] bytes) {
        Arrays.copyOf(bytes, bytes.length);
    }

    final void addByte(byte b) {

    }

    final void addInt(int b) {

    }

    final void addDirection(PinEncoding pinEnc) {

    }

    final void addPinFormat(PinFormat pf) {

    }

    final void addPinLengthEncoding(PinLengthEncoding pinLen) {

    }

    final void addOperation(SpeOperation op) {

    }

    final void writeFlag(byte b) {

    }

    final void writeFlagValue(int b) {

    }

    final void writeTag(byte b) {

    }

    final void writeTagValue(int b) {

    }

    final void writeCode(byte b) {

    }

    final void writeCodeValue(int b) {

    }

    final void writeSize(byte b) {

    }

    final void writeSizeValue(int b) {

    }

    final void writeOffset(int b) {

    }

    final void writeCount(int b) {

    }

    final void writeMarker(int b) {

    }

}
