package ble.gatt;

/**
 * Auxiliary to pass on different bytes to be placed into a queue.
 */
final class BytePair {
    private byte first, second;

    public BytePair(byte first, byte second) {
        this.first = first;
        this.second = second;
    }

    final byte getFirst() {
        return first;
    }

    final byte getSecond() {
        return second;
    }
}
