/*
 * Discovers and pairs ACS Bluetooth LE readers on top of ReaderScanner and keeps paired readers in
 * the ReaderManager store. Instances come only from PairingFactory, which turns a failed BLE or
 * permission check into a Result carrying the BtException. startSearching seeds a static map with
 * paired readers, so onReaderFound passes only readers not seen before to the listener.
 * stopSearching clears the map.
 */
package com.zallador.acs;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.Keep;

import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderManager;
import com.zallador.wrapper.device.DiscoveryCallback;
import com.zallador.wrapper.device.PairingCallback;
import com.zallador.wrapper.device.ReaderDiscovery;
import com.zallador.wrapper.device.SearchListener;
import com.zallador.wrapper.exceptions.BtException;
import com.zallador.wrapper.factory.DiscoveryFactory;
import app.logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Keep
public class AcsPairing extends ReaderScanner implements ReaderDiscovery{
    private static final String logTag = "AcsPairing";
    /**
     * Static, so shared by every instance: ids already paired or already reported during the
     * current search.
     */
    private static Map<String, Reader> pairedReaders = new HashMap<>(5);
    /**
     * Permissions checked before construction; each must be granted.
     */
    private static final Set<String> permissionNames = new androidx.collection.ArraySet<>(5);

    static {
        permissionNames.add("android.permission.BLUETOOTH");
        permissionNames.add("android.permission.BLUETOOTH_ADMIN");
        permissionNames.add("android.permission.ACCESS_COARSE_LOCATION");
        permissionNames.add("android.permission.ACCESS_FINE_LOCATION");
    }

    private SearchListener searchCallback;

    /**
     * Rejects devices without BLE and with missing permissions before touching the adapter; both
     * failures throw BtException.
     */
    private AcsPairing(Context context) throws BtException {
        if (!context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.error(logTag, "Bluetooth LE is not supported by the device.");
            throw new BtException("Bluetooth LE is not supported by the device.");
        }

        if (!hasPermissions(context)) {
            Logger.error(logTag, "Permissions not granted.");
            throw new BtException("Permissions not granted.");
        }

        initAdapter(context);
        readerStore = ReaderManager.getInstance(context);
    }

    public static Set<String> getPermissionNames() {
        return permissionNames;
    }

    private static boolean hasPermissions(Context context) {
        for (String permission : getPermissionNames()) {
            // Stops at the first missing permission and logs its name.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                Logger.error(logTag, permission + " not granted.");
                return false;
            }
        }
        return true;
    }

    @Override
    public Reader changedDeviceName(Reader previous, String newName) {
        // Removes and re-adds the same object so the store holds it under the new alias.
        readerStore.removeReader(previous);
        previous.setAlias(newName);
        readerStore.addReader(previous);
        return previous;
    }

    public void finalizePairing() {
        Logger.debug(logTag, "Unreferencing bluetooth services.");
        // Stops any scan before dropping the adapter reference, since stopSearching still reads
        // it.
        stopSearching();
        bluetoothAdapter = null;
    }

    @Override
    public List<Reader> getPairedDevices() {
        return super.getPairedDevices();
    }

    @Override
    public void pairWithReader(Reader reader, PairingCallback callback) {
        Logger.debug(logTag, "Pair with device " + reader.getName());
        // The reader's id is used as the Bluetooth address.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(reader.getId());
        if (device == null) {
            Logger.error(logTag, "Device not found.");
            callback.onError(new Exception("Device not found."));
            return;
        }
        Logger.debug(logTag, "Remote device found, " + device.getName());

        // A reader whose id matches a paired one is reported as paired without a second store
        // entry.
        for (Reader paired :getPairedDevices()) {
            if (paired.getId().equals(reader.getId())) {
                Logger.error(logTag, "Reader already paired.");
                callback.onPaired(reader);
                return;
            }
        }

        // Stores a new Reader built from the remote device's name and address with the ACS vendor,
        // while the callback receives the reader passed in.
        readerStore.addReader(new Reader(
                AcsConnection.readerType, device.getName(), device.getAddress()));
        callback.onPaired(reader);
    }

    @Override
    public boolean startSearching(SearchListener listener) {
        searchCallback = listener;
        // With Bluetooth off, the listener is told the search ended, false is returned, and no
        // scan starts.
        if (!bluetoothAdapter.isEnabled()) {
            listener.onSearchFinished();
            return false;
        }
        Logger.debug(logTag, "Scanning started.");
        List<Reader> paired = getPairedDevices();
        // Paired readers enter the map first so the scan never reports them as new.
        for (Reader reader : paired) {
            rememberReader(reader);
        }

        return startScan();
    }

    @Override
    public void stopSearching() {
        Logger.debug(logTag, "Scanning stopped.");
        if (bluetoothAdapter.isEnabled()) {
            stopScan();
        }
        // Clearing lets the next search report every reader again.
        pairedReaders.clear();
    }

    public boolean unpairReader(Reader reader) {
        Logger.debug(logTag, "Unpair device " + reader.getName());
        // Dropping the id lets a running search report this reader as new again.
        pairedReaders.remove(reader.getId());
        return readerStore.removeReader(reader);
    }

    @Override
    protected final void onReaderFound(Reader reader) {
        // rememberReader returns false only on first sight, so each id reaches the listener once
        // per search.
        if (!rememberReader(reader)) {
            searchCallback.onReaderFound(reader);
        }
    }

    private boolean rememberReader(Reader reader) {
        if (pairedReaders.containsKey(reader.getId())) {
            return true;
        }
        pairedReaders.put(reader.getId(), reader);
        return false;
    }

    public static class PairingFactory extends DiscoveryFactory {

        public PairingFactory(DiscoveryCallback initCallback) {
            super(initCallback);
        }

        @Override
        protected Result createDiscovery(Context context) {
            try {
                // The private constructor is reachable only here; its BtException is logged and
                // handed back inside the Result.
                return new Result(new AcsPairing(context));
            } catch (BtException e) {
                Logger.logException(e, false);
                return new Result(e);
            }
        }
    }

}
