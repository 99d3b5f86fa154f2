package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * Handler for readers of the newer protocol: a service with a transmit characteristic for
 * commands and a receive characteristic notifying the answers, beside the standard battery
 * service, whose level notifications this handler leaves to others. Readiness, reads and
 * notification setup work as in the older protocol.
 */
public final class ModernGattHandler extends LegacyGattHandler {
    public static final UUID SERVICE = UUID.fromString("6e9b1001-4d2a-4c1e-9b57-1f0c2d3e4a50");
    public static final UUID TX = UUID.fromString("6e9b1002-4d2a-4c1e-9b57-1f0c2d3e4a50");
    public static final UUID RX = UUID.fromString("6e9b1003-4d2a-4c1e-9b57-1f0c2d3e4a50");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");

    /**
     * Creates the template that service discovery matches.
     */
    ModernGattHandler() {
        requiredServices = new UUID[][]{{SERVICE, TX, RX}, {BATTERY_SERVICE, BATTERY_LEVEL}};
    }

    ModernGattHandler(BluetoothGatt gatt, List<BluetoothGattService> services) {
        super(gatt, services);
    }

    @Override
    void initServices(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            if (SERVICE.equals(service.getUuid())) {
                txCharacteristic = service.getCharacteristic(TX);
                rxCharacteristic = service.getCharacteristic(RX);
            } else if (BATTERY_SERVICE.equals(service.getUuid())) {
                batteryCharacteristic = service.getCharacteristic(BATTERY_LEVEL);
            }
        }
        requiredCharacteristics.add(rxCharacteristic);
        requiredCharacteristics.add(batteryCharacteristic);
        notifyUuid = RX;
        ignoreUuid = BATTERY_LEVEL;
    }

    /** Commands end with their answer on the receive characteristic, not with a status value. */
    @Override
    boolean isCompletionValue(byte[] value) {
        return false;
    }

    @Override
    void processValue(byte[] value) {
        if (dataListener != null) {
            dataListener.onData(value, 1);
        }
    }
}
