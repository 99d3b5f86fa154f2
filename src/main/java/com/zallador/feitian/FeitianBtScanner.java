/*
 * Implements ReaderController for Feitian Bluetooth LE readers, searching only for readers already
 * stored in the reader repository. The constructor checks for LE support, runtime permissions and
 * a working adapter, and throws on the first failure. startSearch copies the stored readers into a
 * map keyed by id and starts a scan. onReaderFound then reports each stored reader at most once
 * per search, removing it from the map. connect stops the scan, drops the listener and creates a
 * FeitianReader, which disconnect later releases.
 */
package com.zallador.feitian;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderManager;
import com.zallador.wrapper.device.CardConnection;
import com.zallador.wrapper.device.ReaderController;
import com.zallador.wrapper.device.ReaderSessionCallback;
import com.zallador.wrapper.device.SearchCallback;
import com.zallador.wrapper.exceptions.BtException;
import com.zallador.wrapper.exceptions.PermissionException;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeitianBtScanner extends FeitianBtBase implements ReaderController {

    private static final String TAG = FeitianBtScanner.class.getSimpleName();
    /**
     * All four must be granted; hasPermissions stops at the first one that is missing.
     */
    private static final String[] requiredPermissions = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private SearchCallback listener;

    private Context context;

    /**
     * Stored readers not yet seen in the current search, keyed by reader id; entries are removed
     * as they are found.
     */
    private Map<String, Reader> pairedReaders = new HashMap<>(5);
    /**
     * Readers reported to the listener during the current search; cleared when a new search
     * starts.
     */
    private List<Reader> foundReaders = new ArrayList<>(5);
    private CardConnection feitianReader;

    /**
     * Throws BtException when LE is unsupported, PermissionException when a permission is denied,
     * or whatever initAdapter throws; readerRepository is set last, once the adapter is ready.
     */
    public FeitianBtScanner(Context context) throws Exception {
        this.context=context;

        // Test whether the device supports the bluetooth le function
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.error(TAG, "Bluetooth LE is not supported by the device.");
            throw new BtException("Bluetooth LE is not supported by the device.");
        }

        // Test runtime permissions.
        if (!hasPermissions(context)) {
            Logger.error(TAG, "Permissions not granted.");
            throw new PermissionException("Permissions not granted.");
        }

        initAdapter(context);
        readerRepository = ReaderManager.getInstance(context);
    }

    /**
     * Checks if permissions are granted.
     *
     * @return true, if granted, otherwise false.
     */
    private static boolean hasPermissions(Context c) {
        for (String permission : getRequiredPermissions()) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(c, permission) != PackageManager.PERMISSION_GRANTED) {
                Logger.error(TAG, permission + " not granted.");
                return false;
            }
        }
        return true;
    }

    public static String[] getRequiredPermissions() {
        return requiredPermissions;
    }

    @Override
    public void startSearch(SearchCallback listener) {
        Logger.debug(TAG, "Started scanning for devices.");
        this.listener = listener;

        // Both collections are reset first, so a reader found in an earlier search can be reported
        // again.
        foundReaders.clear();
        pairedReaders.clear();
        for (Reader reader : super.getPairedReaders()) {
            pairedReaders.put(reader.getId(), reader);
        }

        // If Bluetooth is off by now, the listener is told and no scan starts.
        if (!adapter.isEnabled()) {
            listener.onBluetoothDisabled();
        } else {
            startScan();
        }
    }

    @Override
    public void disconnect() {
        Logger.debug(TAG, "Release called.");
        // stopScan does nothing while Bluetooth is off, so the reader is still disconnected below.
        stopScan();

        if(feitianReader!=null){
            feitianReader.disconnect();
        }
    }

    @Override
    protected final void onReaderFound(Reader device) {

        Reader reader = null;
        // Removing the entry turns repeated scan reports of the same reader into no-ops, and
        // devices missing from the map are ignored.
        if (pairedReaders.containsKey(device.getId())) {
            reader = pairedReaders.get(device.getId());
            pairedReaders.remove(device.getId());
        }

        if (reader != null) {
            Logger.debug(TAG, "A paired reader was found: " + reader.toString());

            // After connect sets listener to null, late scan results are dropped here, but the map
            // entry has already been removed.
            if (listener != null) {
                foundReaders.add(reader);
                listener.onReaderFound(reader);
            } else {
                Logger.warning(TAG, "OnPairedReaderFoundListener is null!");
            }
        }
    }


    @Override
    public void connect(Reader reader, ReaderSessionCallback readerSessionCallback) {
        Logger.debug(TAG, "Stop scanning for devices.");
        stopScan();
        // Clearing the listener keeps scan callbacks that arrive after connecting from reporting
        // readers.
        listener = null;

        // The new FeitianReader reports through readerSessionCallback once its handler connects;
        // disconnect later releases it.
        feitianReader = new FeitianReader(context, reader, readerSessionCallback);
    }
}
