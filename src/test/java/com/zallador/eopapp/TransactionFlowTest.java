/*
 * Robolectric end-to-end tests of a sign-in transaction. A browser-style link enters through
 * DeepLinkActivity, and TransactionActivity connects a stored reader holding a StandInCard. It
 * shows the details, takes a PIN from the numeric keypad, confirms at the StandInGateway, then
 * hands on to a result or error screen. backend starts a StandInServer and seeds the
 * PrefTrustStore with current versions and a pin for the server's own certificate on "localhost".
 * Outcomes are read both from the next started activity and from gateway.getOutcome for each mwid.
 */
package com.zallador.eopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.pinning.CertificatePin;
import app.pinning.parse.JsonPinParser;
import app.trust.prefs.PrefTrustStore;

import com.zallador.eopapp.activities.DeepLinkActivity;
import com.zallador.eopapp.activities.SettingsActivity;
import com.zallador.eopapp.activities.TransactionActivity;
import com.zallador.eopapp.activities.TransactionResultActivity;
import com.zallador.eopapp.error.BlockedCardActivity;
import com.zallador.eopapp.error.CommunicationErrorActivity;
import com.zallador.eopapp.error.NetworkErrorActivity;
import com.zallador.eopapp.error.TransactionExpiredActivity;
import com.zallador.eopapp.error.UninitializedCardActivity;
import com.zallador.eopapp.preferences.PreferenceKey;
import com.zallador.eopapp.preferences.ServerUrl;
import com.zallador.numerickeyboard.ViewIds;
import com.zallador.readers.BluetoothHost;
import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderManager;
import com.zallador.wrapper.ReaderVendor;

import cz.mvcr.eobcanka.R;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.card.StandInCard;
import standin.reader.StandInDevices;
import standin.server.StandInConfigService;
import standin.server.StandInGateway;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TransactionFlowTest {

    /** Each test its own reader, so readers of earlier tests stay out of it. */
    private static int readers = 0x20;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared with the server that backend starts. startTransaction registers sessions on it, and
     * the tests read outcomes for each mwid from it.
     */
    private final StandInGateway gateway = new StandInGateway();
    /**
     * The card the short startTransaction inserts. Tests change its state or PIN before calling
     * startTransaction, because insertion happens there.
     */
    private final StandInCard card = new StandInCard();
    private StandInServer server;
    /**
     * Set by startTransaction so a test can later pull the card from that reader.
     */
    private String address;
    /**
     * Kept so a test can drive the transaction screen through pause, stop and destroy itself.
     */
    private ActivityController<TransactionActivity> transactionScreen;

    @After
    public void stop() {
        System.clearProperty(ServerUrl.PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Up to 1500 rounds of 100 ms looper time, each followed by a 20 ms real sleep, about 30 s of
     * real waiting in all. This gives server and reader threads time to answer before the final
     * assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs 300 ms of looper time after each click, including each keypad digit.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The backend on loopback with a current configuration and a trust list that holds its certificate. */
    private void backend() throws Exception {
        // Must run before startTransaction. It publishes the server URL and stores CONFIG_VERSION
        // and TRUSTLIST_VERSION "1.0", together with a "localhost" pin built from the server's
        // certificate hash wrapped as a JSON array, so a hash H becomes ["H"].
        StandInConfigService config = new StandInConfigService();
        server = new StandInServer(config, gateway, "standin");
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        PrefTrustStore store = PrefTrustStore.getInstance(app);
        store.putString(PreferenceKey.CONFIG_VERSION.name(), "1.0");
        store.putString(PreferenceKey.TRUSTLIST_VERSION.name(), "1.0");
        store.saveTrustLists(Collections.singletonList(CertificatePin.create("localhost", "1.0",
                "[\"" + server.getCertificateHash() + "\"]", new JsonPinParser())));
    }

    /** Opens the link as a browser would and follows DeepLinkActivity to the screen it opens. */
    private Intent openLink(String link) {
        // DeepLinkActivity must finish at once; the returned intent is the screen it started.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        assertTrue(deepLink.isFinishing());
        return shadowOf(deepLink).getNextStartedActivity();
    }

    /** A stored ACS reader with the card in it, advertising; the transaction screen connects it. */
    private TransactionActivity startTransaction(String mwId) throws Exception {
        return startTransaction(mwId, ReaderVendor.ACS, "ACR1255U-J1", card);
    }

    /** A stored reader, advertising, with the card in it unless that is null. */
    private TransactionActivity startTransaction(String mwId, ReaderVendor vendor, String name, StandInCard inserted)
            throws Exception {
        // readers is incremented before formatting, so the first call gives an address ending in
        // "21" and the next one ending in "22"; "%02X" keeps two upper-case hex digits. Setup then
        // stores the reader, inserts the card unless it is null, advertises and registers a
        // gateway session for mwId, all before the link carrying that mwid is opened, which must
        // lead to TransactionActivity.
        address = String.format("00:11:22:33:44:%02X", ++readers);
        BluetoothAdapter adapter = BluetoothHost.enable(app);
        ReaderManager.getInstance(app).addReader(new Reader(vendor, name, address));
        if (inserted != null) {
            StandInDevices.insertCard(address, inserted);
        }
        BluetoothHost.advertise(adapter, name, address);
        gateway.addSession(mwId);

        Intent transaction = openLink("https://portal.example/login?mwid=" + mwId);
        assertEquals(TransactionActivity.class.getName(), transaction.getComponent().getClassName());
        transactionScreen = Robolectric.buildActivity(TransactionActivity.class, transaction).setup();
        return transactionScreen.get();
    }

    /**
     * Each character picks its key by index: '7' - '0' is 7, which selects btnKey7. A character
     * outside '0' to '9' would index outside the array.
     */
    private static void typePin(TransactionActivity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            int key = new int[]{ViewIds.btnKey0, ViewIds.btnKey1, ViewIds.btnKey2, ViewIds.btnKey3, ViewIds.btnKey4,
                    ViewIds.btnKey5, ViewIds.btnKey6, ViewIds.btnKey7, ViewIds.btnKey8, ViewIds.btnKey9}[digit - '0'];
            click(activity, key);
        }
    }

    /** Types the PIN and accepts it; the card then gets ready for the confirmation. */
    private static void enterPin(TransactionActivity activity, String pin) throws InterruptedException {
        // The first positive click submits the PIN, and the wait ends when the card status shows
        // the inserted message; the confirming click is left to the caller.
        typePin(activity, pin);
        click(activity, R.id.btnPositive);
        TextView cardStatus = activity.findViewById(R.id.txtCardConnectionContent);
        waitFor(() -> activity.getString(R.string.transaction_card_connection_content_inserted).equals(cardStatus.getText().toString()));
    }

    /** Waits for the screen that the transaction hands on to. */
    private static String nextScreen(Activity activity) throws InterruptedException {
        // peek leaves the intent in place while polling; only the final get removes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void waitForPinEntry(TransactionActivity activity) throws InterruptedException {
        // The tests treat page 1 of the flipper as the PIN entry page.
        ViewFlipper flipper = activity.findViewById(R.id.flipperTransaction);
        waitFor(() -> flipper.getDisplayedChild() == 1);
    }

    /**
     * No reader is stored and no backend runs, so the link must open settings rather than the
     * transaction screen.
     */
    @Test
    public void aLinkWithoutAStoredReaderOpensSettings() {
        Intent next = openLink("https://portal.example/login?mwid=abc");
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aTransactionScreenOpenedWithNoReaderStoredSaysSo() throws Exception {
        backend();
        // TransactionActivity is built directly from createIntent with no reader stored. Right
        // after setup, with no waiting, the reader status must say none was found.
        BluetoothHost.enable(app);
        TransactionActivity activity = Robolectric.buildActivity(TransactionActivity.class,
                TransactionActivity.createIntent(app, "https://portal.example/login?mwid=mw0")).setup().get();

        assertEquals(activity.getString(R.string.transaction_reader_connection_content_not_found),
                ((TextView) activity.findViewById(R.id.txtTrxReaderConnectionContent)).getText().toString());
    }

    @Test
    public void theDetailsThenTheRightPinConfirmTheTransaction() throws Exception {
        backend();
        TransactionActivity activity = startTransaction("mw1");
        // The transaction window must carry FLAG_SECURE.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        RecyclerView lines = activity.findViewById(R.id.recyclerWysiwysList);
        // Two detail lines and the title must be shown before the PIN page. Three digits leave the
        // positive button disabled and the fourth enables it. The first positive click submits the
        // PIN, and the second, once the card is ready, confirms; the gateway must then record
        // success and the result screen show the success title.
        waitFor(() -> lines.getAdapter().getItemCount() == 2);
        assertEquals("Sign in to the portal",
                ((TextView) activity.findViewById(R.id.txtTransactionTitle)).getText().toString());
        waitForPinEntry(activity);
        typePin(activity, "123");
        assertFalse(activity.findViewById(R.id.btnPositive).isEnabled());
        typePin(activity, "4");
        assertTrue(activity.findViewById(R.id.btnPositive).isEnabled());
        click(activity, R.id.btnPositive);
        TextView cardStatus = activity.findViewById(R.id.txtCardConnectionContent);
        waitFor(() -> activity.getString(R.string.transaction_card_connection_content_inserted).equals(cardStatus.getText().toString()));
        click(activity, R.id.btnPositive);

        waitFor(() -> "success".equals(gateway.getOutcome("mw1")));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionResultActivity.class.getName(), result.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(TransactionResultActivity.class, result).setup().get();
        assertEquals(shown.getString(R.string.result_success_title),
                ((TextView) shown.findViewById(R.id.txtResultTitle)).getText().toString());
    }

    @Test
    public void aWrongPinShowsTheWrongCodeDialogAndTheRightPinStillSucceeds() throws Exception {
        backend();
        TransactionActivity activity = startTransaction("mw2");
        waitForPinEntry(activity);

        // "9999" is not the card's PIN, so the "wrongIOK" dialog must appear. Its button is
        // clicked without idling; the looper then runs during the typing in enterPin, and the
        // right PIN must still succeed.
        typePin(activity, "9999");
        click(activity, R.id.btnPositive);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("wrongIOK") != null);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("wrongIOK")).getView();
        dialog.findViewById(R.id.btnPositive).performClick();
        enterPin(activity, "1234");
        click(activity, R.id.btnPositive);

        assertEquals(TransactionResultActivity.class.getName(), nextScreen(activity));
        assertEquals("success", gateway.getOutcome("mw2"));
    }

    @Test
    public void rejectingAndConfirmingCancelsAtTheGateway() throws Exception {
        backend();
        TransactionActivity activity = startTransaction("mw3");
        waitForPinEntry(activity);

        // Rejecting asks for confirmation in a "confirm" dialog. Confirming must record
        // "cancelled" at the gateway and still open the result screen.
        click(activity, R.id.btnNegative);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("confirm") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm")).getView()
                .findViewById(R.id.btnPositive).performClick();

        assertEquals(TransactionResultActivity.class.getName(), nextScreen(activity));
        assertEquals("cancelled", gateway.getOutcome("mw3"));
    }

    @Test
    public void anExpiredSessionOpensTheExpiredScreen() throws Exception {
        backend();
        // The negative lifetime is set before startTransaction adds the session, so the session is
        // already expired when it is created.
        gateway.setLifetimeMillis(-1000);
        assertEquals(TransactionExpiredActivity.class.getName(), nextScreen(startTransaction("old")));
    }

    @Test
    public void anUnreachableGatewayOpensTheNetworkErrorScreen() throws Exception {
        backend();
        // The URL and trust data stay stored, but the server behind them is stopped before the
        // transaction starts.
        server.stop();
        assertEquals(NetworkErrorActivity.class.getName(), nextScreen(startTransaction("mw4")));
    }

    @Test
    public void aBlockedCardOpensItsScreen() throws Exception {
        backend();
        // Set before startTransaction, which inserts this card, so the screen sees the state from
        // its first contact with the card.
        card.setBlocked(true);
        assertEquals(BlockedCardActivity.class.getName(), nextScreen(startTransaction("mw5")));
    }

    @Test
    public void anUninitialisedCardOpensItsScreen() throws Exception {
        backend();
        card.setInitialised(false);
        assertEquals(UninitializedCardActivity.class.getName(), nextScreen(startTransaction("mw6")));
    }

    @Test
    public void aCardPulledAtThePinPromptEndsInTheCommunicationErrorScreen() throws Exception {
        backend();
        TransactionActivity activity = startTransaction("mw7");
        waitForPinEntry(activity);

        // The card is pulled only after the PIN page shows, and 300 ms of looper time pass before
        // the PIN is typed. The flow must end on the communication error screen with no outcome
        // recorded at the gateway.
        StandInDevices.removeCard(address);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        typePin(activity, "1234");
        click(activity, R.id.btnPositive);

        assertEquals(CommunicationErrorActivity.class.getName(), nextScreen(activity));
        assertNull(gateway.getOutcome("mw7"));
    }

    @Test
    public void backWhileWaitingForTheCardClosesTheScreenQuietly() throws Exception {
        backend();
        // A null card leaves the reader empty, so the screen waits on the not-inserted message.
        // After back, the controller destroys the activity, and 20 more rounds run pending looper
        // tasks and background work; the test requires only that the activity ends up destroyed.
        TransactionActivity activity = startTransaction("mw8", ReaderVendor.ACS, "ACR1255U-J1", null);
        TextView cardStatus = activity.findViewById(R.id.txtCardConnectionContent);
        waitFor(() -> activity.getString(R.string.transaction_card_not_inserted_message).equals(cardStatus.getText().toString()));

        activity.onBackPressed();
        transactionScreen.pause().stop().destroy();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void aFeitianReaderConfirmsTheTransaction() throws Exception {
        backend();
        // The same confirmation path with the other vendor and its advertised name.
        TransactionActivity activity = startTransaction("mw9", ReaderVendor.FEITIAN, "FT_301", card);
        waitForPinEntry(activity);

        enterPin(activity, "1234");
        click(activity, R.id.btnPositive);

        assertEquals(TransactionResultActivity.class.getName(), nextScreen(activity));
        assertEquals("success", gateway.getOutcome("mw9"));
    }

    @Test
    public void theLongestPinTheKeypadTakesReachesTheCard() throws Exception {
        backend();
        // The card's PIN is set to ten digits before the card is inserted; typing all ten must
        // still bring the card to the ready state.
        card.setPin("1234567890");
        TransactionActivity activity = startTransaction("mw10");
        waitForPinEntry(activity);

        enterPin(activity, "1234567890");
    }
}
