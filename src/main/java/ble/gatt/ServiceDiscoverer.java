/*
 * Chooses and builds a GATT handler once service discovery finishes. discover registers this
 * object with the callback relay and starts discovery. The relay's discovery callback returns
 * here, where each template handler's requiredServices is checked against the discovered services.
 * The first template that matches decides which handler type is built from the gatt and services.
 * That new instance goes to the relay and to the listener. If discovery fails or finds no
 * services, nothing is reported.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Helper class for setting up device handler on service discovery completion.
 */
public class ServiceDiscoverer {
    private List<BaseGattHandler> handlers;
    private GattCallbackRelay callback;

    private HandlerReadyListener listener;

    /**
     * Creates instance.
     */
    public ServiceDiscoverer() {
        handlers = new ArrayList<>();
        // These instances serve only as templates for their requiredServices. The legacy template
        // is tested first and wins if both match.
        handlers.add(new LegacyGattHandler());
        handlers.add(new ModernGattHandler());
    }

    /**
     * Discovers services and characteristics on specified gatt,
     * passing results to given callback relay.
     */
    public final boolean discover(BluetoothGatt gatt, GattCallbackRelay callback) {
        if (gatt == null)
            throw new IllegalArgumentException("gatt is null!");

        if (callback == null)
            throw new IllegalArgumentException("callback is null!");

        this.callback = callback;
        this.callback.setServiceDiscoverer(this);

        // Returns whether discovery started; its outcome arrives later through the relay.
        return gatt.discoverServices();
    }

    final void handleServicesDiscovered(BluetoothGatt gatt, int status) {
        if ((gatt == null) || (status != BluetoothGatt.GATT_SUCCESS))
            return;

        List<BluetoothGattService> services = gatt.getServices();
        if ((services == null) || (services.size() <= 0)) {
            return;
        }

        // pick the first handler whose required services and characteristics are all present
        BaseGattHandler matched = null;
        for (BaseGattHandler p : handlers) {

            boolean result = false;

            // A template with null requiredServices never matches. An empty array matches any
            // device, because no row is checked and result stays true.
            if ((p != null) && (p.requiredServices != null) && (services != null)) {
                result = true;
                for (UUID[] svc : p.requiredServices) {
                    BluetoothGattService service = null;
                    if (svc[0] != null) {
                        for (BluetoothGattService t : services) {
                            if (t.getUuid().equals(svc[0])) {
                                service = t;
                                break;
                            }
                        }
                    }

                    if (service == null) {
                        result = false;
                        break;
                    }

                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    if ((characteristics == null) || (svc == null)) {
                        result = false;
                        break;
                    }

                    // Index 0 holds the service UUID, so characteristics are checked from index 1.
                    // A row with only a service UUID requires just that service.
                    int index = 1;
                    while (index < svc.length) {
                        BluetoothGattCharacteristic characteristic = null;
                        if (svc[index] != null) {
                            for (BluetoothGattCharacteristic t : characteristics) {
                                if (t.getUuid().equals(svc[index])) {
                                    characteristic = t;
                                    break;
                                }
                            }
                        }

                        if (characteristic == null) {
                            result = false;
                            break;
                        }
                        index++;
                    }

                    if (!result) {
                        break;
                    }
                }
            }

            if (result) {
                matched = p;
                break;
            }
        }

        // A new handler is built instead of reusing the template. When nothing matched, handler
        // stays null, and null is what the relay and the listener receive.
        BaseGattHandler handler = null;
        if (matched instanceof ModernGattHandler) {
            handler = new ModernGattHandler(gatt, services);
        } else if (matched instanceof LegacyGattHandler) {
            handler = new LegacyGattHandler(gatt, services);
        }

        if (callback != null) callback.setHandler(handler);
        if (listener != null) listener.onHandlerReady(handler);
    }

    public interface HandlerReadyListener {
        void onHandlerReady(BaseGattHandler handler);
    }

    public final void setListener(HandlerReadyListener listener) {
        this.listener = listener;
    }
}
