/*
 * Fluent builder that forwards every call to one HexData made from the given bytes and returns
 * itself for chaining; build hands back that same HexData. Most writers widen the byte to an
 * unsigned int before passing it on, while the marker, byte-suffixed and addByte forms pass the
 * signed byte unchanged.
 */
package app.pin.format;

import app.pin.model.SpeOperation;

public final class CommandBuilder {

    private HexData data;

    public CommandBuilder(byte[] bytes) { data = new HexData(bytes); }

    public final CommandBuilder withOperation(SpeOperation op) {
        data.addOperation(op);
        return this;
    }

    public final CommandBuilder writeFlag(byte b) {
        // Masking keeps the unsigned value: byte 0xF0 is passed as 240, not -16.
        data.writeFlagValue(b & 0xff);
        return this;
    }

    public final CommandBuilder writeTag(byte b) {
        data.writeTagValue(b & 0xff);
        return this;
    }

    public final CommandBuilder writeCode(byte b) {
        data.writeCodeValue(b & 0xff);
        return this;
    }

    public final CommandBuilder writeSize(byte b) {
        data.writeSizeValue(b & 0xff);
        return this;
    }

    public final CommandBuilder writeOffset(byte b) {
        data.writeOffset(b & 0xff);
        return this;
    }

    public final CommandBuilder addByte(byte b) {
        data.addByte(b);
        return this;
    }

    public final CommandBuilder writeCount(byte b) {
        data.writeCount(b & 0xff);
        return this;
    }

    public final CommandBuilder writeMarkerFlag(byte b) {
        // Passes the raw byte, unlike writeFlag, which passes its unsigned int value.
        data.writeFlag(b);
        return this;
    }

    public final CommandBuilder writeTagByte(byte b) {
        data.writeTag(b);
        return this;
    }

    public final CommandBuilder writeCodeByte(byte b) {
        data.writeCode(b);
        return this;
    }

    public final CommandBuilder writeSizeByte(byte b) {
        data.writeSize(b);
        return this;
    }

    public final CommandBuilder addInt(byte b) {
        data.addInt(b & 0xff);
        return this;
    }

    public final CommandBuilder setValue(byte[] b) {
        data.setValue(b);
        return this;
    }

    public final CommandBuilder addPinFormat(PinFormat t) {
        data.addPinFormat(t);
        return this;
    }

    public final CommandBuilder addDirection(PinEncoding b) {
        data.addDirection(b);
        return this;
    }

    public final CommandBuilder addPinLengthEncoding(PinLengthEncoding b) {
        data.addPinLengthEncoding(b);
        return this;
    }

    public final CommandBuilder setBytes(byte[] t) {
        data.setBytes(t);
        return this;
    }

    /**
     * Returns the builder's own HexData, not a copy, so later builder calls still reach it.
     */
    public final HexData build() {
        return data;
    }

    public final CommandBuilder writeMarker(int b) {
        data.writeMarker(b);
        return this;
    }
}
