/*
 * Stand-in for the ACS BLE reader SDK (not available): its GATT callback, which relays the
 * connection state of the reader's GATT connection.
 */
package c.a.a;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

public class d_2 extends BluetoothGattCallback {

    /** Connection state listener. */
    public interface a {
        void a(BluetoothGatt gatt, int newState);
    }

    private a listener;

    public void a(a listener) {
        this.listener = listener;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (listener != null) {
            listener.a(gatt, newState);
        }
    }
}
