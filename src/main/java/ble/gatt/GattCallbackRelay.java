package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Android BLE callback relay.
 */
public final class GattCallbackRelay extends BluetoothGattCallback {
    private BaseGattHandler handler;
    private ServiceDiscoverer serviceDiscoverer;
    private ConnectionStateListener connectionListener;

    /**
     * Interface to be notified of connection state changes.
     *
     * <p>See {@see BluetoothGattCallback#onConnectionStateChange(BluetoothGatt, int, int)}.</p>
     */
    public interface ConnectionStateListener {
        void onConnectionChanged(BluetoothGatt gatt, int newState);
    }

    /**
     * Sets up current handler, this will be used to relay
     * operation status to it.
     */
    final void setHandler(BaseGattHandler handler) {
        this.handler = handler;
    }

    /**
     * Called on characteristic notifications.
     */
    @Override
    public final void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        if (handler != null) handler.handleNotification(characteristic);
    }

    @Override
    public final void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        if (handler != null) {
            handler.handleReadResult(characteristic, status);
        }
    }

    @Override
    public final void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        if (handler != null) {
            handler.handleWriteResult(characteristic, status);
        }
    }

    /**
     * Called on connection state change.
     */
    @Override
    public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        if (connectionListener != null) connectionListener.onConnectionChanged(gatt, newState);
    }

    /**
     * Called on descriptor writes.
     */
    @Override
    public final void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        if (handler != null) handler.handleDescriptorWrite(descriptor, status);
    }

    /**
     * Called on service discovery completion.
     */
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (serviceDiscoverer != null) {
            serviceDiscoverer.handleServicesDiscovered(gatt, status);
        }
    }

    final void setServiceDiscoverer(ServiceDiscoverer serviceDiscoverer) {
        this.serviceDiscoverer = serviceDiscoverer;
    }

    /**
     * Sets up connection state listener.
     */
    public final void setConnectionListener(ConnectionStateListener listener) {
        connectionListener = listener;
    }
}
