/*
 * Drives the ACS and Feitian reader classes end to end under Robolectric, using the Bluetooth
 * adapter returned by BluetoothHost.enable before each test. The connection tests store a Reader
 * in ReaderManager and place a StandInCard for its id in StandInDevices. They then search,
 * connect, wait for card inserted, transmit, remove the card, wait for card removed and
 * disconnect. The pairing tests instead start a discovery factory, wait for its ReaderDiscovery,
 * then search, pair and rename. All callbacks append strings to one shared event list and keep the
 * latest CardConnection, which the tests poll with waitFor while draining the main looper.
 */
package com.zallador.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.zallador.acs.AcsPairing;
import com.zallador.acs.AcsScanner;
import com.zallador.feitian.FeitianBtScanner;
import com.zallador.feitian.FeitianBtSearcher;
import com.zallador.wrapper.HexUtils;
import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderManager;
import com.zallador.wrapper.ReaderVendor;
import com.zallador.wrapper.apdu.ApduResponse;
import com.zallador.wrapper.device.CardConnection;
import com.zallador.wrapper.device.DiscoveryCallback;
import com.zallador.wrapper.device.PairingCallback;
import com.zallador.wrapper.device.ReaderController;
import com.zallador.wrapper.device.ReaderDiscovery;
import com.zallador.wrapper.device.ReaderSessionCallback;
import com.zallador.wrapper.device.SearchCallback;
import com.zallador.wrapper.device.SearchListener;
import com.zallador.wrapper.factory.DiscoveryFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import standin.card.StandInCard;
import standin.reader.StandInDevices;

@RunWith(RobolectricTestRunner.class)
public class ReaderDriversTest {

    /**
     * Sent in both connection tests, and each expects the answer data to read "9000" in hex.
     */
    private static final byte[] SELECT = HexUtils.fromHex("00A4040C09D20310010001000202");

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    /**
     * Callbacks arrive on driver threads and the main looper while the test thread reads the list,
     * hence the copy-on-write list. Some assertions check order as well as content, so events must
     * be appended in the order they happen.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Null until onConnected runs. transmit dereferences it, so a test must wait for the
     * connection before sending.
     */
    private CardConnection connection;

    /**
     * Records each session event as a fixed string; onError appends the exception message after
     * "error ".
     */
    private final ReaderSessionCallback session = new ReaderSessionCallback() {
        @Override
        public void onConnected(CardConnection cardConnection) {
            connection = cardConnection;
            events.add("connected");
        }

        @Override
        public void onCardInserted() {
            events.add("card inserted");
        }

        @Override
        public void onCardRemoved() {
            events.add("card removed");
        }

        @Override
        public void onReaderDisconnected(Reader reader) {
            events.add("reader disconnected");
        }

        @Override
        public void onCardUnknown() {
            events.add("card unknown");
        }

        @Override
        public void onConnectionFailed() {
            events.add("connection failed");
        }

        @Override
        public void onError(Exception e) {
            events.add("error " + e.getMessage());
        }
    };

    @Before
    public void host() {
        // Runs before every test, so each test searches through a freshly enabled adapter.
        adapter = BluetoothHost.enable(app);
    }

    private BluetoothDevice advertise(String name, String address) {
        return BluetoothHost.advertise(adapter, name, address);
    }

    /**
     * Polls at most 500 times, idling the main looper and then sleeping 10 ms each round, about 5
     * seconds of sleep in all. Idling matters because Robolectric runs tasks queued on the main
     * looper only when the test drains it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Re-checks after the loop so that a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Sends the APDU from a worker thread, as the card tasks do, while the main looper runs. */
    private ApduResponse transmit(byte[] apdu) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // The transmit blocks on the worker while the test thread keeps draining the main looper
        // through waitFor, so a transmit that depends on main-thread work can still finish.
        Future<ApduResponse> answer = worker.submit(() -> connection.getChannel().transmit(apdu));
        waitFor(answer::isDone);
        worker.shutdown();
        // get rethrows any worker exception wrapped in an ExecutionException, which fails the
        // test.
        return answer.get();
    }

    /**
     * Advertises the stored reader's name and id, then returns the first reader the search
     * reports. If the controller reports Bluetooth as disabled, only "bluetooth off" is recorded
     * and waitFor fails.
     */
    private Reader findStored(ReaderController controller, Reader stored) throws InterruptedException {
        List<Reader> found = new CopyOnWriteArrayList<>();
        advertise(stored.getName(), stored.getId());
        controller.startSearch(new SearchCallback() {
            @Override
            public void onBluetoothDisabled() {
                events.add("bluetooth off");
            }

            @Override
            public void onReaderFound(Reader reader) {
                found.add(reader);
            }
        });
        waitFor(() -> !found.isEmpty());
        return found.get(0);
    }

    @Test
    public void acsReaderIsFoundConnectsAndExchangesApdusWithTheCard() throws Exception {
        Reader stored = new Reader(ReaderVendor.ACS, "ACR1255U-J1", "00:11:22:33:44:01");
        ReaderManager.getInstance(app).addReader(stored);
        StandInDevices.insertCard(stored.getId(), new StandInCard());
        AcsScanner scanner = new AcsScanner(app);

        Reader reader = findStored(scanner, stored);
        assertEquals(stored, reader);
        // connect must recognise the reader returned by the search as the stored one.
        scanner.connect(reader, session);

        waitFor(() -> events.contains("card inserted"));
        // Checked only after card inserted has arrived, so connect must report the connection
        // before any card event.
        assertEquals("connected", events.get(0));
        assertEquals("9000", HexUtils.toHex(transmit(SELECT).getData()));

        // Removing the card from StandInDevices must reach the session as card removed before
        // disconnect is called.
        StandInDevices.removeCard(reader.getId());
        waitFor(() -> events.contains("card removed"));
        scanner.disconnect();
    }

    @Test
    public void feitianReaderIsFoundConnectsAndExchangesApdusWithTheCard() throws Exception {
        Reader stored = new Reader(ReaderVendor.FEITIAN, "FT_301", "00:11:22:33:44:02");
        ReaderManager.getInstance(app).addReader(stored);
        StandInDevices.insertCard(stored.getId(), new StandInCard());
        FeitianBtScanner scanner = new FeitianBtScanner(app);

        Reader reader = findStored(scanner, stored);
        scanner.connect(reader, session);
        // Unlike the ACS test, this waits for both the card and the connection without requiring
        // an order between them.
        waitFor(() -> events.contains("card inserted") && connection != null);

        assertEquals("9000", HexUtils.toHex(transmit(SELECT).getData()));
        assertNotNull(connection.getChannel().getAtr());

        StandInDevices.removeCard(reader.getId());
        waitFor(() -> events.contains("card removed"));
        scanner.disconnect();
    }

    /**
     * Starts the factory and waits for discoveryCallback to publish its ReaderDiscovery. It
     * searches for the advertised reader, pairs it and renames it to Desk. It then checks that
     * ReaderManager holds exactly one reader, with that alias and the advertised address as its
     * id.
     */
    private void pairAndRename(DiscoveryFactory factory, String name, String address) throws Exception {
        factory.start(app);
        waitFor(() -> discoveryReady[0] != null);
        ReaderDiscovery[] discovery = {discoveryReady[0]};
        List<Reader> found = new CopyOnWriteArrayList<>();
        advertise(name, address);
        discovery[0].startSearching(new SearchListener() {
            @Override
            public void onReaderFound(Reader reader) {
                found.add(reader);
            }

            @Override
            public void onSearchFinished() {
            }
        });
        waitFor(() -> !found.isEmpty());
        Reader[] paired = new Reader[1];
        discovery[0].pairWithReader(found.get(0), new PairingCallback() {
            @Override
            public void onPaired(Reader reader) {
                paired[0] = reader;
            }

            @Override
            public void onError(Exception e) {
            }
        });
        // Checked right after pairWithReader with no wait, so onPaired must have been called
        // before pairWithReader returns.
        assertEquals(found.get(0), paired[0]);
        discovery[0].changedDeviceName(paired[0], "Desk");
        discovery[0].stopSearching();

        List<Reader> readers = ReaderManager.getInstance(app).getReaders();
        // Exactly one stored reader means that renaming must update the paired entry rather than
        // add another one.
        assertEquals(1, readers.size());
        assertEquals("Desk", readers.get(0).getAlias());
        assertEquals(address, readers.get(0).getId());
    }

    /**
     * A one-element array so that the anonymous callback can publish the discovery and
     * pairAndRename can poll it.
     */
    private final ReaderDiscovery[] discoveryReady = new ReaderDiscovery[1];

    private final DiscoveryCallback discoveryCallback = new DiscoveryCallback() {
        @Override
        public void onDiscoveryReady(ReaderDiscovery discovery) {
            discoveryReady[0] = discovery;
        }

        @Override
        public void onError(Exception e) {
            events.add("error " + e.getMessage());
        }
    };

    @Test
    public void withoutBluetoothPairingReportsTheError() throws Exception {
        // With Bluetooth unsupported on the shadow adapter, each factory must report the error
        // through onError. That gives exactly two events, both beginning with the same text, so
        // their order does not matter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        new AcsPairing.PairingFactory(discoveryCallback).start(app);
        new FeitianBtSearcher.Factory(discoveryCallback).start(app);

        waitFor(() -> events.size() == 2);
        assertTrue(events.get(0).startsWith("error Turn ON your BLUETOOTH_SERVICE"));
        assertTrue(events.get(1).startsWith("error Turn ON your BLUETOOTH_SERVICE"));
    }

    @Test
    public void acsPairingFindsPairsAndRenamesAReader() throws Exception {
        pairAndRename(new AcsPairing.PairingFactory(discoveryCallback), "ACR1255U-J1", "00:11:22:33:44:03");
    }

    @Test
    public void feitianSearcherFindsPairsAndRenamesAReader() throws Exception {
        pairAndRename(new FeitianBtSearcher.Factory(discoveryCallback), "FT_301", "00:11:22:33:44:04");
        // The Feitian path must also finish search, pairing and rename without recording any error
        // event.
        assertFalse(events.toString().contains("error"));
    }
}
