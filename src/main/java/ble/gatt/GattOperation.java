package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;

/**
 * GATT Operation, representing a characteristic read, a notification
 * setup or a data write across GATT.
 */
final class GattOperation {
    public static final byte READ_DESC = 0;
    public static final byte SET_DESC = 1;
    public static final byte WRITE_DATA = 2;

    private BluetoothGattCharacteristic characteristic;
    private ByteBuffer buffer;

    private boolean enable;
    private byte type = READ_DESC;

    /**
     * Generates an instance for characteristic read.
     */
    public GattOperation(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    /**
     * Returns the associated characteristic.
     */
    final BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    /**
     * Returns associated byte buffer.
     */
    final ByteBuffer getBuffer() {
        return buffer;
    }

    final void rewind() {
        if (this.buffer == null) {
            return;
        }

        this.buffer.position(0);
    }

    /**
     * Returns enablement state.
     */
    final boolean isEnable() {
        return enable;
    }

    /**
     * Returns operation type.
     */
    final byte getType() {
        return type;
    }

    /**
     * Generate instance for enabling notifications.
     */
    public GattOperation(BluetoothGattCharacteristic characteristic, byte type) {
        this.type = SET_DESC;

        this.characteristic = characteristic;

        this.enable = true;
    }

    /**
     * Generates instance for data write.
     */
    public GattOperation(byte[] data) {
        this.type = WRITE_DATA;

        this.buffer = ByteBuffer.wrap(data);
    }
}
