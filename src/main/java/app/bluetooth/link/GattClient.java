/*
 * The GATT side of BluetoothLink: connects to the reader by its address, discovers the reader's
 * service, turns on notifications of its receive characteristic and hands each notification to
 * the notify listener. write sends one chunk of at most 20 bytes to the transmit characteristic,
 * waiting until the link is ready and the previous chunk's write has completed, since GATT takes
 * one operation at a time.
 */
package app.bluetooth.link;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

public class GattClient {
    public static final UUID SERVICE = UUID.fromString("6e9b2001-4d2a-4c1e-9b57-1f0c2d3e4a50");
    public static final UUID TX = UUID.fromString("6e9b2002-4d2a-4c1e-9b57-1f0c2d3e4a50");
    public static final UUID RX = UUID.fromString("6e9b2003-4d2a-4c1e-9b57-1f0c2d3e4a50");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final long WRITE_TIMEOUT = 8000L;

    /** Told when a chunk's write has completed. */
    public interface WriteListener {
        default void onWrite(int status) {
        }
    }

    /** Told of a characteristic read. */
    public interface ReadListener {
        default void onRead(BluetoothGattCharacteristic characteristic, int status) {
        }
    }

    /** Told when the link comes up or goes down. */
    public interface ConnectionListener {
        default void onConnectionChanged(boolean connected) {
        }
    }

    /** Told of each notification of the receive characteristic. */
    public interface NotifyListener {
        void onNotify(BluetoothGattCharacteristic characteristic);
    }

    private final Context context;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic tx;
    private boolean ready;
    private boolean writing;
    private WriteListener writeListener;
    private ReadListener readListener;
    private ConnectionListener connectionListener;
    private NotifyListener notifyListener;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                setReady(false);
            }
            if (connectionListener != null) {
                connectionListener.onConnectionChanged(newState == BluetoothProfile.STATE_CONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE);
            BluetoothGattCharacteristic rx = service == null ? null : service.getCharacteristic(RX);
            BluetoothGattDescriptor config = rx == null ? null : rx.getDescriptor(CLIENT_CONFIG);
            if (config == null || !gatt.setCharacteristicNotification(rx, true)) {
                return;
            }
            tx = service.getCharacteristic(TX);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            setReady(status == BluetoothGatt.GATT_SUCCESS && tx != null);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (GattClient.this) {
                writing = false;
                GattClient.this.notifyAll();
            }
            if (writeListener != null) {
                writeListener.onWrite(status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (readListener != null) {
                readListener.onRead(characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (notifyListener != null && RX.equals(characteristic.getUuid())) {
                notifyListener.onNotify(characteristic);
            }
        }
    };

    public GattClient(Context context) {
        this.context = context;
    }

    /** @return false when the phone has no Bluetooth adapter */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        return adapter != null;
    }

    /** Starts the connection to the reader; the link is ready once its notifications are on. */
    public boolean connect(String address) {
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, callback);
        return gatt != null;
    }

    /**
     * Writes one chunk once the link is ready and the previous write has completed.
     *
     * @return false when the link does not become ready or the write is refused
     */
    public synchronized boolean write(byte[] chunk) {
        long deadline = System.currentTimeMillis() + WRITE_TIMEOUT;
        while (!ready || writing) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                return false;
            }
        }
        writing = true;
        tx.setValue(chunk);
        if (!gatt.writeCharacteristic(tx)) {
            writing = false;
            return false;
        }
        return true;
    }

    /** Ends the connection. */
    public void close() {
        setReady(false);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private synchronized void setReady(boolean ready) {
        this.ready = ready;
        writing = false;
        notifyAll();
    }

    public void setWriteListener(WriteListener listener) {
        writeListener = listener;
    }

    public void setReadListener(ReadListener listener) {
        readListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void setNotifyListener(NotifyListener listener) {
        notifyListener = listener;
    }
}
