/*
 * Implements ReaderDiscovery for Feitian Bluetooth LE readers: it finds readers not yet stored,
 * pairs them by adding them to the reader repository, and renames stored ones. Instances come from
 * Factory, which turns a BtException from the private constructor into a failed Result.
 * startSearching marks every stored reader as discovered before scanning. onReaderFound therefore
 * reports only new readers, each one once, until stopSearching clears the static discoveredReaders
 * map.
 */
package com.zallador.feitian;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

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

public class FeitianBtSearcher extends FeitianBtBase implements ReaderDiscovery {

    private static final String TAG = FeitianBtSearcher.class.getSimpleName();

    /**
     * Static, so all instances share it: one instance's stopSearching clears the readers that
     * another has marked.
     */
    private static Map<String, Reader> discoveredReaders = new HashMap<>(5);

    /**
     * Filled once in the static block; getRequiredPermissions returns this same set object.
     */
    private static final Set<String> requiredPermissions = new androidx.collection.ArraySet<>(5);

    private SearchListener callback;

    static {
        requiredPermissions.add(Manifest.permission.BLUETOOTH);
        requiredPermissions.add(Manifest.permission.BLUETOOTH_ADMIN);
        requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static class Factory extends DiscoveryFactory {

        public Factory(DiscoveryCallback callback) {
            super(callback);
        }

        @Override
        protected DiscoveryFactory.Result createDiscovery(Context context) {
            // Only BtException is caught, and the constructor throws BtException for each of its
            // own failures, missing permissions included.
            try {
                return new DiscoveryFactory.Result(new FeitianBtSearcher(context));
            } catch (BtException e) {
                Logger.logException(e, false);
                return new DiscoveryFactory.Result(e);
            }
        }
    }


    private static boolean hasPermissions(Context c) {
        for(String permission: getRequiredPermissions()){
            if (androidx.core.content.ContextCompat.checkSelfPermission(c, permission) != PackageManager.PERMISSION_GRANTED) {
                Logger.error(TAG, permission + " not granted.");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the permissions needed for searching readers.
     *
     * @return set of permission names.
     */
    public static Set<String> getRequiredPermissions() {
        return requiredPermissions;
    }

    /**
     * Unlike FeitianBtScanner, missing permissions raise BtException here, which Factory relies on
     * to catch every failure.
     */
    private FeitianBtSearcher(Context context) throws BtException {
        // Test whether the device supports the bluetooth le function
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.error(TAG, "Bluetooth LE is not supported by the device.");
            throw new BtException("Bluetooth LE is not supported by the device.");
        }

        // Test runtime permissions.
        if (!hasPermissions(context)) {
            Logger.error(TAG, "Permissions not granted.");
            throw new BtException("Permissions not granted.");
        }

        initAdapter(context);
        readerRepository = ReaderManager.getInstance(context);
    }

    @Override
    protected final void onReaderFound(Reader device) {
        // checkAndAddReader returns false only for an id not seen before, so each new reader
        // reaches callback once per search.
        if (!checkAndAddReader(device)) {
            callback.onReaderFound(device);

        }
    }

    @Override
    public List<Reader> getPairedReaders() {
        return super.getPairedReaders();
    }


    @Override
    public Reader changedDeviceName(Reader device, String newName) {
        // The reader is removed, renamed and added back, so the repository holds the new alias;
        // the same object is returned.
        readerRepository.removeReader(device);
        device.setAlias(newName);
        readerRepository.addReader(device);
        return device;
    }

    @Override
    public void pairWithReader(Reader device, PairingCallback pairingResultListener) {
        Logger.debug(TAG, "Pair with device " + device.getName());
        // The reader id is passed to the adapter as the Bluetooth address.
        BluetoothDevice remoteDevice = adapter.getRemoteDevice(device.getId()); //Can be null.
        if (remoteDevice == null) {
            Logger.error(TAG, "Device not found.");
            pairingResultListener.onError(new Exception("Device not found."));
            return;
        }

        Logger.debug(TAG, "Remote device found, " + remoteDevice.getName());

        // A reader that is already stored counts as paired: the listener gets onPaired, the event
        // is logged as an error, and nothing is added.
        List<Reader> pairedDevices = getPairedReaders();
        for (Reader pairedDevice : pairedDevices) {
            if (pairedDevice.getId().equals(device.getId())) {
                Logger.error(TAG, "Reader already paired.");
                pairingResultListener.onPaired(device);
                return;
            }
        }
        // The stored Reader is built from the remote device's own name and address, while the
        // listener receives the caller's device object.
        Reader reader = new Reader(FeitianReader.TYPE, remoteDevice.getName(),
                remoteDevice.getAddress());
        readerRepository.addReader(reader);
        pairingResultListener.onPaired(device);
    }

    @Override
    public boolean startSearching(SearchListener listener) {
        callback = listener;
        // Check if the bluetooth device is enabled

        if (!adapter.isEnabled()) {
            listener.onSearchFinished();
            return false;
        }
        Logger.debug(TAG, "Scanning started.");

        // Mark paired readers as already discovered.
        for (Reader reader : getPairedReaders()) {
            checkAndAddReader(reader);
        }

        // Search for unpaired readers in area.
        return startScan();
    }

    @Override
    public void stopSearching() {
        Logger.debug(TAG, "Scanning stopped.");
        // The scan stops only while Bluetooth is on, but discoveredReaders is cleared either way,
        // so the next search starts fresh.
        if (adapter.isEnabled()) {
            stopScan();
        }
        discoveredReaders.clear();
    }


    /**
     * Returns true if the id is already present; otherwise it stores the reader and returns false,
     * so only the first reader stored for an id is kept.
     */
    private boolean checkAndAddReader(Reader reader) {
        if (discoveredReaders.containsKey(reader.getId())) {
            return true;
        }
        discoveredReaders.put(reader.getId(), reader);
        return false;
    }
}
