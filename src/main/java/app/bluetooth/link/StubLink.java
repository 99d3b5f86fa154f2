/*
 * Implements every operation by throwing a NullPointerException, so no call here can succeed.
 */
package app.bluetooth.link;

public final class StubLink implements Transport {

    @Override
    public final int write(byte[] packet, int packetLength) {
        throw null;
    }

    @Override
    public final int read(byte[] packet, int[] packetLength) {
        throw null;
    }

    public final int setHandler(Object handler) {
        throw null;
    }
}
