/*
 * Scans for ACS BLE readers that are already paired and opens a connection to one of them.
 * startSearch rebuilds a map of paired readers by id and starts the ReaderScanner scan. Each
 * paired reader seen during the scan is reported once to the SearchCallback, and unpaired readers
 * are ignored. connect ends the scan, drops the callback and creates an AcsConnection, which
 * disconnect later closes along with any scan.
 */
package com.zallador.acs;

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

public class AcsScanner extends ReaderScanner implements ReaderController {
    private static final String logTag = AcsScanner.class.getSimpleName();
    /**
     * Checked one by one in the constructor; a missing one makes it throw PermissionException.
     */
    private static final String[] permissionNames = {
        "android.permission.BLUETOOTH",
        "android.permission.BLUETOOTH_ADMIN",
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION"
    };

    private SearchCallback listener;
    private CardConnection connection;
    private Context context;

    /**
     * Paired readers not yet seen in the current search, keyed by id; entries are removed as they
     * are found.
     */
    private Map<String, Reader> pairedByAddress = new HashMap<>(5);
    /**
     * Paired readers reported during the current search, in discovery order.
     */
    private List<Reader> foundReaders = new ArrayList<>(5);

    /**
     * Throws BtException without BLE and PermissionException when a permission is missing, before
     * the adapter is set up.
     */
    public AcsScanner(Context context) throws Exception {
        this.context = context;

        if (!context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.error(logTag, "Bluetooth LE is not supported by the device.");
            throw new BtException("Bluetooth LE is not supported by the device.");
        }

        if (!hasPermissions(context)) {
            Logger.error(logTag, "Permissions not granted.");
            throw new PermissionException("Permissions not granted.");
        }

        initAdapter(context);
        readerStore = ReaderManager.getInstance(context);
    }

    public static String[] getPermissionNames() {
        return permissionNames;
    }

    private static boolean hasPermissions(Context context) {
        for (String permission : getPermissionNames()) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                Logger.error(logTag, permission + " not granted.");
                return false;
            }
        }
        return true;
    }

    @Override
    public void startSearch(SearchCallback callback) {
        Logger.debug(logTag, "Started scanning for devices.");

        listener = callback;
        // Both collections are reset so each search starts from the current paired list.
        foundReaders.clear();
        pairedByAddress.clear();
        for (Reader reader : super.getPairedDevices()) {
            pairedByAddress.put(reader.getId(), reader);
        }

        // The map is filled even when Bluetooth is off; the callback then gets onBluetoothDisabled
        // and no scan starts.
        if (!bluetoothAdapter.isEnabled()) {
            listener.onBluetoothDisabled();
            return;
        }

        startScan();
    }

    @Override
    public void disconnect() {
        Logger.debug(logTag, "Release called.");
        stopScan();
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public List<Reader> getPairedDevices() {
        return super.getPairedDevices();
    }

    @Override
    public void connect(Reader reader, ReaderSessionCallback sessionCallback) {
        Logger.debug(logTag, "Stop scanning for devices.");

        stopScan();
        // Later sightings are only logged, since onReaderFound checks for a listener.
        listener = null;
        // The session callback hears about the connection; disconnect uses this reference to close
        // it.
        connection = new AcsConnection(context, reader, sessionCallback);
    }

    @Override
    protected final void onReaderFound(Reader reader) {
        Reader pairedReader = null;
        // Removing the entry means a paired reader is reported at most once per search, even if no
        // listener is set when it is seen; ids not in the map produce nothing.
        if (pairedByAddress.containsKey(reader.getId())) {
            pairedReader = pairedByAddress.get(reader.getId());
            pairedByAddress.remove(reader.getId());
        }

        if (pairedReader != null) {
            Logger.debug(logTag, "A paired reader was found: " + pairedReader.toString());
            if (listener != null) {
                foundReaders.add(pairedReader);
                listener.onReaderFound(pairedReader);
            } else {
                Logger.warning(logTag, "OnPairedReaderFoundListener is null!");
            }
        }
    }

}
