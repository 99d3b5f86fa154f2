/*
 * Shared Bluetooth LE scanning for Feitian readers. initAdapter must run first: it fetches the
 * adapter and throws BtException if the Bluetooth service or adapter is missing or Bluetooth is
 * off. startScan picks the BluetoothLeScanner API on Lollipop and later and the older adapter scan
 * below that. Both callbacks apply the same filter and hand each surviving device, as a Reader, to
 * the abstract onReaderFound. Subclasses set readerRepository, which getPairedReaders queries for
 * stored readers of this vendor.
 */
package com.zallador.feitian;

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
import com.zallador.wrapper.exceptions.BtException;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;

abstract class FeitianBtBase {
    private static final String TAG = FeitianBtBase.class.getSimpleName();

    /**
     * Set by initAdapter; startScan uses it without a null check, so initAdapter must have
     * succeeded first.
     */
    BluetoothAdapter adapter;
    /**
     * Assigned by subclasses, not here; getPairedReaders needs it to be non-null.
     */
    ReaderManager readerRepository;

    FeitianBtBase() {}

    /**
     * Callback for the older scan API used below Lollipop; its filter matches scanCallback.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Called for each device found during scanning
            if (device == null || device.getName() == null || device.getAddress() == null || device.getBluetoothClass() == null) {
                // Devices with no name, address or Bluetooth class are dropped before the name is
                // read, so the startsWith check below never meets a null name.
                return;
            }

            // Filtering out some unused devices.
            if (!device.getName().startsWith("FT") || device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                // Any device whose name does not start with FT, or that is not LE-only, is logged
                // and skipped.
                Logger.debug(TAG, "Unknown reader: " + device.getName());
                return;
            }
            Logger.debug(TAG, "Device found: " + device.getName());
            Logger.debug(TAG, "Bound state " + device.getBondState());

            // A device can be reported more than once during one scan; subclasses deal with the
            // repeats.
            onReaderFound(new Reader(FeitianReader.TYPE, device.getName(), device.getAddress()));
        }
    };

    /**
     * Callback for the BluetoothLeScanner API used on Lollipop and later.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            Logger.debug(TAG, "Device: " + (device == null ? "null" : device.getName()));
            if (device == null || device.getName() == null || device.getAddress() == null || device.getBluetoothClass() == null) {
                return;
            }

            // Filtering out some unused devices.
            if (!device.getName().startsWith("FT") || device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                Logger.debug(TAG, "Unknown reader: " + device.getName());
                return;
            }
            Logger.debug(TAG, "Device found: " + device.getName());
            Logger.debug(TAG, "Bound state " + device.getBondState());

            onReaderFound(new Reader(FeitianReader.TYPE, device.getName(), device.getAddress()));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results are only logged and are not passed to onReaderFound.
            super.onBatchScanResults(results);
            Logger.debug(TAG, "BatchResults...");
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // A failed scan is only logged; callers of startScan are not told about it.
            Logger.warning(TAG, "Scanner error code: " + errorCode);
        }
    };

    /**
     * On success, adapter is non-null and Bluetooth was enabled at the moment of the check.
     */
    final void initAdapter(Context context) throws BtException {
        // Initializes a Bluetooth adapter. For API level 18 and above,
        // get a reference to BluetoothAdapter through BluetoothManager.
        final BluetoothManager mBluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager == null) {
            Logger.error(TAG, "Error while getting system BLUETOOTH_SERVICE");
            throw new BtException("Error while getting system BLUETOOTH_SERVICE");
        }

        this.adapter = mBluetoothManager.getAdapter();
        // no adapter at all on a device without Bluetooth
        if (adapter == null || !adapter.isEnabled()) {
            Logger.error(TAG, "Turn ON your BLUETOOTH_SERVICE");
            throw new BtException("Turn ON your BLUETOOTH_SERVICE");
        }
    }

    /**
     * Starts bluetooth scanning for other devices. Uses new method for newer Android devices.
     *
     * @return true, if everything went as expected.
     */
    final boolean startScan() {
        // The chosen API decides which callback is registered, and stopScan must stop the scan
        // through the same branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The newer startScan returns nothing, so true is reported without knowing whether the
            // scan began; a failure shows up later in onScanFailed.
            adapter.getBluetoothLeScanner().startScan(scanCallback);
            return true;
        } else {
            return adapter.startLeScan(leScanCallback);
        }
    }

    /**
     * Get paired readers of this vendor.
     *
     * @return List of readers.
     */
    protected List<Reader> getPairedReaders() {
        Logger.debug(TAG, "Get paired devices.");
        // A null result from the repository becomes an empty list, so callers can iterate without
        // checking for null.
        List<Reader> readers = readerRepository.getReadersByVendor(FeitianReader.TYPE);
        if (readers == null) {
            Logger.error(TAG, "No readers found.");
            return new ArrayList<>();
        }
        Logger.debug(TAG, "Paired readers: " + readers.toString());
        return readers;
    }

    final void stopScan() {
        // Returns early if the adapter was never set or Bluetooth is off, so it can be called
        // before initAdapter or after Bluetooth has been turned off.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }

        // This method is to stop seeking a BLE device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            // getBluetoothLeScanner can return null, for instance while Bluetooth is off, so the
            // result is checked before use.
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        } else {
            adapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Hook each subclass implements to receive every device that passes the filters, repeats
     * included.
     */
    abstract void onReaderFound(Reader readerDescription);
}
