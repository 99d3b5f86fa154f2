/*
 * Stand-in for the ACS BLE reader SDK (not available): reader detection on a GATT connection. The
 * app's service discoverer (ble.gatt) picks the protocol handler that the reader's services match;
 * the reader model is then driven through that handler.
 */
package c.a.a;

import android.bluetooth.BluetoothGatt;

import ble.gatt.ServiceDiscoverer;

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
        if (gatt == null) {
            if (listener != null) {
                listener.a(null);
            }
            return;
        }
        ServiceDiscoverer discoverer = new ServiceDiscoverer();
        discoverer.setListener(handler -> {
            if (listener != null) {
                listener.a(handler == null ? null : new b_2(gatt.getDevice().getAddress(), handler));
            }
        });
        discoverer.discover(gatt, callback.relay);
    }
}
