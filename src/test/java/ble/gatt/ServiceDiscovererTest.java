package ble.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.zallador.readers.BluetoothHost;
import com.zallador.readers.ReaderDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceDiscovererTest {

    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor, which turns
     * notifications on or off.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private final Application app = RuntimeEnvironment.getApplication();
    private final GattCallbackRelay relay = new GattCallbackRelay();
    /**
     * Collects each handler the discoverer reports, in order, including null when none matches.
     */
    private final List<BaseGattHandler> chosen = new ArrayList<>();

    private BluetoothGatt connect(String address) {
        return BluetoothHost.enable(app).getRemoteDevice(address).connectGatt(app, false, relay);
    }

    private void discover(BluetoothGatt gatt) {
        ServiceDiscoverer discoverer = new ServiceDiscoverer();
        discoverer.setListener(chosen::add);
        // Tests read chosen right after this call, so they expect the listener to have fired by
        // the time discover returns true.
        assertTrue(discoverer.discover(gatt, relay));
    }

    @Test
    public void discoverChoosesTheHandlerOfTheOfferedServicesAndItTurnsOnNotifications() {
        BluetoothGatt gatt = connect("00:11:22:33:44:21");
        // A modern service with TX and RX, plus the battery service with its level characteristic.
        ReaderDevice.offer(shadowOf(gatt), ModernGattHandler.SERVICE, ModernGattHandler.TX, ModernGattHandler.RX);
        ReaderDevice.offer(shadowOf(gatt), ModernGattHandler.BATTERY_SERVICE, ModernGattHandler.BATTERY_LEVEL);

        discover(gatt);
        assertTrue(chosen.get(0) instanceof ModernGattHandler);
        List<Integer> completed = new ArrayList<>();
        chosen.get(0).setCompleteListener(completed::add);
        // Turning notifications on returns true and completes exactly one SET_DESC operation
        // through the complete listener.
        assertTrue(chosen.get(0).enableNotifications(true));
        assertEquals(Collections.singletonList((int) GattOperation.SET_DESC), completed);
    }

    @Test
    public void legacyServicesChooseTheLegacyHandlerAndUnknownOnesNone() {
        BluetoothGatt legacy = connect("00:11:22:33:44:22");
        ReaderDevice.offer(shadowOf(legacy), LegacyGattHandler.SERVICE,
                LegacyGattHandler.CTRL, LegacyGattHandler.STATUS, LegacyGattHandler.DATA);
        discover(legacy);
        assertTrue(chosen.get(0) instanceof LegacyGattHandler);

        BluetoothGatt partial = connect("00:11:22:33:44:23");
        // Compared with the first test, the battery service is missing here, and no handler
        // matches.
        ReaderDevice.offer(shadowOf(partial), ModernGattHandler.SERVICE, ModernGattHandler.TX, ModernGattHandler.RX);
        discover(partial);
        // chosen is shared within the test, so the second discovery's result sits at index 1.
        assertNull(chosen.get(1));
    }

    @Test
    public void aDiscoveryThatDoesNotStartIsReported() {
        assertFalse(new ServiceDiscoverer().discover(connect("00:11:22:33:44:25"), relay));
    }

    @Test
    public void aWriteQueuedWhileAChunkIsInFlightWaitsItsTurn() {
        BluetoothGatt gatt = connect("00:11:22:33:44:26");
        BluetoothGattService service = ReaderDevice.offer(shadowOf(gatt),
                ModernGattHandler.SERVICE, ModernGattHandler.TX, ModernGattHandler.RX);
        BaseGattHandler handler = new ModernGattHandler(gatt, Collections.singletonList(service));

        // The 30 bytes go out as a 20-byte chunk first. The 5-byte write queued behind it is held
        // while that chunk is in flight, so the last written value is still 20 bytes long.
        handler.enqueueWrite(new byte[30]);
        handler.enqueueWrite(new byte[]{1, 2, 3, 4, 5});
        assertEquals(20, shadowOf(gatt).getLatestWrittenBytes().length);
    }

    @Test
    public void aQueuedOperationWithoutItsCharacteristicIsSkippedNotLeftBusy() {
        BluetoothGatt gatt = connect("00:11:22:33:44:24");
        BluetoothGattService service = ReaderDevice.offer(shadowOf(gatt),
                ModernGattHandler.SERVICE, ModernGattHandler.TX, ModernGattHandler.RX);
        BaseGattHandler handler = new ModernGattHandler(gatt, Collections.singletonList(service));
        // Routes the relay's GATT callbacks to this handler.
        relay.setHandler(handler);
        // The RX characteristic's configuration descriptor, whose stored value the test inspects
        // directly.
        BluetoothGattDescriptor config = service.getCharacteristic(ModernGattHandler.RX).getDescriptor(CLIENT_CONFIG);

        handler.enableNotifications(true);
        config.setValue(new byte[0]);
        handler.enableNotifications(false);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
    }
}
