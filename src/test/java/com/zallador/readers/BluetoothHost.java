package com.zallador.readers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;

/**
 * The phone's side of Bluetooth, played with Robolectric's shadows: permissions granted, BLE on,
 * and readers advertising.
 */
public final class BluetoothHost {

    private BluetoothHost() {
    }

    public static BluetoothAdapter enable(Application app) {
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
}
