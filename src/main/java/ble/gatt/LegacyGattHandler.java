package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * Handler for readers of the older protocol: one service whose control characteristic takes
 * commands, whose data characteristic notifies the answers and whose status characteristic
 * notifies the end of each command. Readiness, reads and notification setup are shared with
 * {@link ModernGattHandler}.
 */
public class LegacyGattHandler extends BaseGattHandler {
    public static final UUID SERVICE = UUID.fromString("6e9b0001-4d2a-4c1e-9b57-1f0c2d3e4a50");
    public static final UUID CTRL = UUID.fromString("6e9b0002-4d2a-4c1e-9b57-1f0c2d3e4a50");
    public static final UUID STATUS = UUID.fromString("6e9b0003-4d2a-4c1e-9b57-1f0c2d3e4a50");
    public static final UUID DATA = UUID.fromString("6e9b0004-4d2a-4c1e-9b57-1f0c2d3e4a50");

    /**
     * Creates the template that service discovery matches.
     */
    LegacyGattHandler() {
        requiredServices = new UUID[][]{{SERVICE, CTRL, STATUS, DATA}};
    }

    LegacyGattHandler(BluetoothGatt gatt, List<BluetoothGattService> services) {
        super(gatt, services);
    }

    @Override
    void initServices(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            if (SERVICE.equals(service.getUuid())) {
                ctrlCharacteristic = service.getCharacteristic(CTRL);
                statusCharacteristic = service.getCharacteristic(STATUS);
                dataCharacteristic = service.getCharacteristic(DATA);
            }
        }
        txCharacteristic = ctrlCharacteristic;
        rxCharacteristic = dataCharacteristic;
        requiredCharacteristics.add(statusCharacteristic);
        requiredCharacteristics.add(dataCharacteristic);
        notifyUuid = DATA;
        completeUuid = STATUS;
    }

    @Override
    void onReady() {
        if (allDescriptorsWritten && completeListener != null) {
            completeListener.onComplete(GattOperation.SET_DESC);
        }
    }

    @Override
    int indexOf(UUID uuid) {
        for (int index = 0; index < requiredCharacteristics.size(); index++) {
            if (requiredCharacteristics.get(index).getUuid().equals(uuid)) {
                return index;
            }
        }
        return -1;
    }

    /** A status value of 0 ends the current command. */
    @Override
    boolean isCompletionValue(byte[] value) {
        return value != null && value.length > 0 && value[0] == 0;
    }

    @Override
    void processValue(byte[] value) {
        if (dataListener != null) {
            dataListener.onData(value, 0);
        }
    }

    @Override
    void onCharacteristicResult(BluetoothGattCharacteristic characteristic, int status) {
        if (valueReadListener != null) {
            valueReadListener.onValueRead(characteristic.getValue(), status);
        }
    }

    /**
     * Queues notification setup for each required characteristic; with clear, what is still
     * queued and the descriptors written so far are dropped first.
     */
    @Override
    public boolean enableNotifications(boolean clear) {
        if (gatt == null) {
            return false;
        }
        if (clear) {
            operationQueue.clear();
            synchronized (this) {
                busy = false;
            }
            descriptorsWritten = 0;
            allDescriptorsWritten = false;
        }
        pending = true;
        for (BluetoothGattCharacteristic characteristic : requiredCharacteristics) {
            operationQueue.add(new GattOperation(characteristic, GattOperation.SET_DESC));
        }
        executeNext();
        return true;
    }
}
