/*
 * Stand-in for the ACS BLE reader SDK (not available): reader detection on a GATT connection. It
 * finds the reader model behind the connection and reports it.
 */
package c.a.a;

import android.bluetooth.BluetoothGatt;

public class e_2 {

    /** Detection listener; null when no reader is detected. */
    public interface a {
        void a(c_2 reader);
    }

    private a listener;

    public void a(a listener) {
        this.listener = listener;
    }

    public void a(BluetoothGatt gatt, d_2 callback) {
        if (listener != null) {
            listener.a(gatt == null ? null : new b_2(gatt.getDevice().getAddress()));
        }
    }
}
