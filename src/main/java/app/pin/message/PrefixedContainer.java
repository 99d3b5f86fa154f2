/*
 * Wraps a ContainerMessage and encodes it as a 4-byte big-endian length prefix followed by the
 * container's own bytes.
 */
package app.pin.message;

import app.crypto.codec.Hex;

import java.nio.ByteBuffer;

public class PrefixedContainer {

    private ContainerMessage payload;
    private int payloadLength;

    public PrefixedContainer(ContainerMessage containerMessage) {
        this.payload = containerMessage;
        // getEncodedLength reports this captured value, so it reflects only the entries present
        // when the wrapper was built.
        this.payloadLength = payload.getEncodedLength();
    }


    public int getEncodedLength() {
        return payloadLength + 4;
    }

    public byte[] toBytes() {
        byte[] result = new byte[payload.getEncodedLength() + 4];
        System.arraycopy(ByteBuffer.allocate(4).putInt(payload.getEncodedLength()).array(), 0, result, 0, 4);
        System.arraycopy(payload.toBytes(), 0, result, 4, payloadLength);

        return result;
    }

    @Override
    public String toString() {
        return Hex.toHex(this.toBytes());
    }
}
