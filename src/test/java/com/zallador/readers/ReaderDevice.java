package com.zallador.readers;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import app.bluetooth.link.GattClient;
import ble.gatt.ModernGattHandler;

import com.zallador.wrapper.apdu.ApduResponse;
import com.zallador.wrapper.device.ApduChannel;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import standin.reader.StandInDevices;

/**
 * A reader on the far side of a GATT connection, played through Robolectric's GATT shadow: it
 * accepts the connection and offers its services, all of them able to notify. A Feitian reader
 * also answers the command frames written to it (CCID-style, 10-byte header) with the card in the
 * reader (stubs/standin/reader), sends card-slot changes, and notifies in 20-byte chunks, all from
 * its own thread as a radio would.
 */
public final class ReaderDevice extends BluetoothGattCallback implements StandInDevices.Observer {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final int FAILED = 0x42;
    private static final int MUTE = 0xFE;
    private static final long DISCONNECT_DELAY_MS = 100;

    private final BluetoothGatt gatt;
    private final BluetoothGattCallback app;
    private final String address;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGattCharacteristic rx;
    private boolean notifying;
    private boolean powered;

    private ReaderDevice(BluetoothGatt gatt, BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
        this.address = gatt.getDevice().getAddress();
    }

    /** Plays the reader of the given name behind a new GATT connection. */
    public static void attach(BluetoothGatt gatt, String name) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        ReaderDevice device = new ReaderDevice(gatt, shadow.getGattCallback());
        if (name.startsWith("FT")) {
            device.rx = offer(shadow, GattClient.SERVICE, GattClient.TX, GattClient.RX).getCharacteristic(GattClient.RX);
            StandInDevices.observe(device);
        } else {
            offer(shadow, ModernGattHandler.SERVICE, ModernGattHandler.TX, ModernGattHandler.RX);
            offer(shadow, ModernGattHandler.BATTERY_SERVICE, ModernGattHandler.BATTERY_LEVEL);
        }
        shadow.setGattCallback(device);
        // the link comes up first, with the system's broadcast; GATT follows from the radio
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, gatt.getDevice()));
        device.radio.execute(() -> shadow.notifyConnection(device.address));
    }

    /** Adds a service whose characteristics can be read, written and notify. */
    public static BluetoothGattService offer(ShadowBluetoothGatt shadow, UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID characteristicUuid : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            shadow.allowCharacteristicNotification(characteristic);
        }
        shadow.addDiscoverableService(service);
        return service;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            StandInDevices.forget(this);
        }
        // told later from the radio, as on a phone, not inside the call that changed it; a
        // disconnection takes the stack a while, and a BluetoothGatt closed by then calls back no more
        radio.schedule(() -> {
            if (!shadowOf(gatt).isClosed()) {
                app.onConnectionStateChange(gatt, status, newState);
            }
        }, newState == BluetoothProfile.STATE_DISCONNECTED ? DISCONNECT_DELAY_MS : 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        notifying = true;
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] chunk = characteristic.getValue().clone();
        if (GattClient.TX.equals(characteristic.getUuid())) {
            radio.execute(() -> receive(chunk));
        }
        app.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onCardChanged(String changed, boolean present) {
        if (address.equals(changed)) {
            radio.execute(() -> {
                powered = false;
                if (notifying) {
                    notify(new byte[]{0x50, (byte) (present ? 3 : 2)});
                }
            });
        }
    }

    /** Collects written chunks until a whole command frame is in, then answers it. */
    private void receive(byte[] chunk) {
        incoming.write(chunk, 0, chunk.length);
        byte[] data = incoming.toByteArray();
        if (data.length < 10 || data.length < 10 + (data[1] & 0xFF) + ((data[2] & 0xFF) << 8)) {
            return;
        }
        incoming.reset();
        byte[] payload = Arrays.copyOfRange(data, 10, data.length);
        ApduChannel card = StandInDevices.card(address);
        switch (data[0]) {
            case 0x65: // slot status: 0 card active, 1 card present, 2 no card
                answer(0x81, data[6], card == null ? 2 : powered ? 0 : 1, 0, new byte[0]);
                break;
            case 0x62: // power on
                powered = card != null;
                answer(0x80, data[6], powered ? 0 : FAILED, powered ? 0 : MUTE, powered ? card.getAtr() : new byte[0]);
                break;
            case 0x63: // power off
                powered = false;
                answer(0x81, data[6], card == null ? 2 : 1, 0, new byte[0]);
                break;
            case 0x6F: // transfer an APDU
                ApduResponse response = powered && card != null ? card.transmit(payload) : null;
                boolean ok = response != null && response.getError() == null;
                answer(0x80, data[6], ok ? 0 : FAILED, ok ? 0 : MUTE, ok ? response.getData() : new byte[0]);
                break;
            default:
                break;
        }
    }

    private void answer(int type, byte sequence, int status, int error, byte[] data) {
        byte[] frame = new byte[10 + data.length];
        frame[0] = (byte) type;
        frame[1] = (byte) data.length;
        frame[2] = (byte) (data.length >> 8);
        frame[6] = sequence;
        frame[7] = (byte) status;
        frame[8] = (byte) error;
        System.arraycopy(data, 0, frame, 10, data.length);
        notify(frame);
    }

    private void notify(byte[] value) {
        for (int offset = 0; offset < value.length; offset += 20) {
            rx.setValue(Arrays.copyOfRange(value, offset, Math.min(offset + 20, value.length)));
            app.onCharacteristicChanged(gatt, rx);
        }
    }
}
