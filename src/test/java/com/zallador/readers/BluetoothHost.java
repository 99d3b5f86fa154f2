package com.zallador.readers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.zallador.feitian.FeitianBtReceiver;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * The phone's side of Bluetooth, played with Robolectric's shadows: permissions granted, BLE on,
 * and readers advertising, heard by scans on the main thread as on a phone (MainThreadScanner,
 * registered in robolectric.properties).
 */
public final class BluetoothHost {

    private BluetoothHost() {
    }

    /**
     * Permissions granted and BLE on. Each test is a new process: the Feitian driver's broadcast
     * receiver, registered with an earlier test's application, is not kept.
     */
    public static BluetoothAdapter enable(Application app) {
        try {
            Field receiver = FeitianBtReceiver.class.getDeclaredField("instance");
            receiver.setAccessible(true);
            receiver.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /**
     * A reader advertising over BLE under its name, heard by the next scan; a GATT connection to
     * it reaches the ReaderDevice that plays it.
     */
    public static BluetoothDevice advertise(BluetoothAdapter adapter, String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(BluetoothClass.Device.Major.PERIPHERAL);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        shadowOf(device).setGattConnectionInterceptor(gatt -> ReaderDevice.attach(gatt, name));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        return device;
    }

    /**
     * The BLE scanner as Android runs it: a scan started on any thread reports to its callback on
     * the main thread; a stop keeps its turn after the start.
     */
    @Implements(BluetoothLeScanner.class)
    public static class MainThreadScanner extends ShadowBluetoothLeScanner {

        private final Handler main = new Handler(Looper.getMainLooper());

        @Implementation
        @Override
        protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            main.post(() -> super.startScan(filters, settings, callback));
        }

        @Implementation
        @Override
        protected void stopScan(ScanCallback callback) {
            main.post(() -> super.stopScan(callback));
        }
    }
}
