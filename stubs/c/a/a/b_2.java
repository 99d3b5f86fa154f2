/*
 * Stand-in for the ACS BLE reader SDK (not available): the reader model with a battery. Its
 * activation turns on the reader's notifications through the app's GATT protocol handler
 * (ble.gatt); the rest plays the reader device of stubs/standin/reader: authentication with the key
 * the app sends, card power-on, APDU exchange with the card in the reader, card status, battery and
 * device information, each answered through its listener on a worker thread as a device would.
 */
package c.a.a;

import android.bluetooth.BluetoothGatt;

import ble.gatt.BaseGattHandler;

import com.zallador.wrapper.apdu.ApduResponse;
import com.zallador.wrapper.device.ApduChannel;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.reader.StandInDevices;

public class b_2 extends c_2 implements StandInDevices.Observer {

    /** Battery status available. */
    public interface a {
        void a(int batteryStatus, int errorCode);
    }

    private static final byte[] KEY = new byte[16];

    static {
        Arrays.fill(KEY, (byte) 0xFF);
    }

    private final String address;
    private final BaseGattHandler handler;
    private final ExecutorService device = Executors.newSingleThreadExecutor();
    private a battery;
    private boolean authenticated;
    private boolean powered;

    b_2(String address, BaseGattHandler handler) {
        this.address = address;
        this.handler = handler;
    }

    public void a(a listener) {
        battery = listener;
    }

    /** Activates the reader: notifications on, then the current card status. */
    public void f() {
        StandInDevices.observe(this);
        handler.setCompleteListener(operation -> device.execute(() -> {
            notifications.c(0);
            statusChange.b(StandInDevices.card(address) != null ? 2 : 1);
        }));
        handler.setFailureListener(error -> device.execute(() -> notifications.c(error)));
        if (!handler.enableNotifications(true)) {
            device.execute(() -> notifications.c(BluetoothGatt.GATT_FAILURE));
        }
    }

    /** Bonding finished. */
    public void a(boolean bonded) {
        device.execute(() -> notifications.c(bonded ? 0 : 133));
    }

    /** Authenticates with the reader's key. */
    public boolean d(byte[] key) {
        device.execute(() -> {
            authenticated = Arrays.equals(key, KEY);
            authentication.d(authenticated ? 0 : 1006);
        });
        return true;
    }

    /** Powers the card on; its ATR follows. */
    public boolean e() {
        ApduChannel card = StandInDevices.card(address);
        if (!authenticated || card == null) {
            return false;
        }
        device.execute(() -> {
            powered = true;
            atr.a(card.getAtr(), 0);
        });
        return true;
    }

    /** Sends an APDU to the powered card; its answer follows. */
    public boolean e(byte[] apdu) {
        ApduChannel card = StandInDevices.card(address);
        if (!powered || card == null) {
            return false;
        }
        device.execute(() -> {
            ApduResponse answer = card.transmit(apdu);
            if (answer.getError() != null) {
                response.c(new byte[0], 1005);
            } else {
                response.c(answer.getData(), 0);
            }
        });
        return true;
    }

    /** Asks for the battery status. */
    public boolean d() {
        device.execute(() -> battery.a(StandInDevices.battery(address), 0));
        return true;
    }

    /** Asks for one device information property. */
    public void a(int property) {
        device.execute(() -> deviceInfo.a(property, property == 10788 ? "ACR1255U-J1" : "stand-in", 0));
    }

    @Override
    public void onCardChanged(String changed, boolean present) {
        if (address.equals(changed)) {
            device.execute(() -> {
                powered = false;
                statusChange.b(present ? 2 : 1);
            });
        }
    }
}
