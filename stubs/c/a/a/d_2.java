/*
 * Stand-in for the ACS BLE reader SDK (not available): its GATT callback. It hands every callback
 * of the reader's GATT connection to the app's GATT relay (ble.gatt), which passes the connection
 * state on to this callback's listener and the rest to service discovery and the protocol handler.
 */
package c.a.a;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import ble.gatt.GattCallbackRelay;

public class d_2 extends BluetoothGattCallback {

    /** Connection state listener. */
    public interface a {
        void a(BluetoothGatt gatt, int newState);
    }

    final GattCallbackRelay relay = new GattCallbackRelay();

    public void a(a listener) {
        relay.setConnectionListener(listener::a);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        relay.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        relay.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        relay.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        relay.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        relay.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        relay.onDescriptorWrite(gatt, descriptor, status);
    }
}
