/*
 * Finds Bluetooth LE readers and hands each accepted one to the subclass through onReaderFound.
 * initAdapter must run first: it sets bluetoothAdapter, which startScan uses without a check, and
 * throws BtException when the service is missing or Bluetooth is off. On API 21 and above,
 * scanning uses BluetoothLeScanner with scanCallback; below that, it uses startLeScan with
 * leScanCallback. Both callbacks apply the same name and type filter. getPairedDevices reads
 * stored readers of this vendor type from readerStore, not from the system's bond list.
 */
package com.zallador.acs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderManager;
import app.logging.Logger;
import com.zallador.wrapper.exceptions.BtException;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract scanner.
 * Scans available ACS readers.
 */
abstract class ReaderScanner {

    private static final String TAG = ReaderScanner.class.getSimpleName();

    // Reader manager.
    protected ReaderManager readerStore;
    // Bluetooth adapter.
    protected BluetoothAdapter bluetoothAdapter;

    /**
     * Callback for the pre-API 21 scan. A device needs a name, an address and a Bluetooth class, a
     * name starting with ACR and type LE. A dual-mode device with an ACR name is only logged as
     * unknown.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null && device.getName() != null && device.getAddress() != null && device.getBluetoothClass() != null) {
                // Only ACR readers using Bluetooth LE are accepted.
                if (!(device.getName().startsWith("ACR") && device.getType() == BluetoothDevice.DEVICE_TYPE_LE)) {
                    Logger.debug(TAG, "Unknown reader: " + device.getName());
                } else {
                    Logger.debug(TAG, "Device found: " + device.getName());
                    Logger.debug(TAG, "Bound state " + device.getBondState());
                    onReaderFound(new Reader(AcsConnection.readerType, device.getName(), device.getAddress()));
                }
            }
        }
    };

    /**
     * Applies the same filter as leScanCallback. Batch results and scan failures are only logged,
     * so a failed scan yields no readers and no error to the subclass.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Logger.debug(TAG, "BatchResults...");
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Logger.warning(TAG, "Scanner error code: " + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            Logger.debug(TAG, "Device: " + (device == null ? "null" : device.getName()));
            // A device missing its name, address or class is skipped without a log line beyond the
            // one above.
            if (device != null && device.getName() != null && device.getAddress() != null && device.getBluetoothClass() != null) {
                // Only ACR readers using Bluetooth LE are accepted.
                if (!(device.getName().startsWith("ACR") && device.getType() == BluetoothDevice.DEVICE_TYPE_LE)) {
                    Logger.debug(TAG, "Unknown reader: " + device.getName());
                } else {
                    Logger.debug(TAG, "Device found: " + device.getName());
                    Logger.debug(TAG, "Bound state " + device.getBondState());
                    onReaderFound(new Reader(AcsConnection.readerType, device.getName(), device.getAddress()));
                }
            }
        }
    };

    /**
     * Called when a reader has been found.
     */
    protected abstract void onReaderFound(Reader reader);

    /**
     * Initializes Bluetooth adapter.
     *
     * @param context
     *            Context.
     */
    protected final void initAdapter(Context context) throws BtException {
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Logger.error(TAG, "Error while getting system BLUETOOTH_SERVICE.");
            throw new BtException("Error while getting system BLUETOOTH_SERVICE.");
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        // no adapter at all on a device without Bluetooth
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Logger.error(TAG, "Turn ON your BLUETOOTH_SERVICE.");
            throw new BtException("Turn ON your BLUETOOTH_SERVICE.");
        }
    }

    /**
     * Starts scanning for devices.
     */
    protected final boolean startScan() {
        boolean result = true;
        // BluetoothLeScanner exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            // null once Bluetooth has been switched off
            result = scanner != null;
            if (result) {
                scanner.startScan(scanCallback);
            }
        } else {
            // Returns startLeScan's own result. The newer path reports only whether a scanner was
            // available.
            result = bluetoothAdapter.startLeScan(leScanCallback);
        }
        return result;
    }

    /**
     * Returns a list of paired devices.
     */
    protected List<Reader> getPairedDevices() {
        Logger.debug(TAG, "Get paired devices.");
        // Readers are looked up in the store by vendor type. A null result becomes an empty list,
        // so callers need no null check.
        List<Reader> readers = readerStore.getReadersByVendor(AcsConnection.readerType);
        if (readers == null) {
            Logger.error(TAG, "No readers found.");
            return new ArrayList<>();
        }
        Logger.debug(TAG, "Paired readers: " + readers.toString());
        return readers;
    }

    /**
     * Stops scanning for devices.
     */
    protected final void stopScan() {
        // Skipped when the adapter was never set or Bluetooth is off. The same callback object
        // used to start the scan is passed to stop it.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.stopScan(scanCallback);
                }
            } else {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    }
}
