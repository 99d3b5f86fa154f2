/*
 * Robolectric tests that add, inspect, rename and remove Bluetooth card readers through the
 * settings and device-detail screens. BluetoothHost.enable provides the adapter before each test,
 * and BluetoothHost.advertise makes a named reader discoverable. StandInDevices puts a StandInCard
 * or a raw ApduChannel into a reader and sets its battery. The helpers chain as pair, search,
 * dialog and waitFor: they click through dialog fragments found by tag and poll the main looper
 * until each dialog's view exists. ReaderManager.getInstance(app) is read afterwards to check what
 * was stored and selected.
 */
package com.zallador.eopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.eopapp.activities.DeviceDetailActivity;
import com.zallador.eopapp.activities.MissingPermissionActivity;
import com.zallador.eopapp.activities.SettingsActivity;
import com.zallador.readers.BluetoothHost;
import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderManager;
import com.zallador.wrapper.ReaderVendor;
import com.zallador.wrapper.apdu.ApduResponse;
import com.zallador.wrapper.device.ApduChannel;

import cz.mvcr.eobcanka.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.card.StandInCard;
import standin.reader.StandInDevices;

@RunWith(RobolectricTestRunner.class)
public class PairingFlowTest {

    /** A card that answers no command it is sent. */
    private static final ApduChannel UNKNOWN_CARD = new ApduChannel() {
        // Every APDU gets the same two-byte reply with no data field, whatever its class or
        // instruction.
        @Override
        public ApduResponse transmit(byte[] apdu) {
            return new ApduResponse(new byte[]{0x6D, 0x00});
        }

        // A two-byte answer to reset; the detail test expects a reader holding this card to be
        // reported as an unknown card.
        @Override
        public byte[] getAtr() {
            return new byte[]{0x3B, 0x00};
        }
    };

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    /**
     * Controller from the most recent settings() call. It is kept so the detail test can pause and
     * resume that same settings screen after the reader is removed.
     */
    private ActivityController<SettingsActivity> settingsScreen;

    @Before
    public void host() {
        // Each test starts with the Bluetooth adapter that BluetoothHost.enable returns, which
        // advertise needs.
        adapter = BluetoothHost.enable(app);
    }

    /**
     * Each of up to 500 rounds runs 100 ms of main-looper time, then sleeps 5 ms of real time so
     * work on other threads, such as the reader connection, can progress. The final assertion
     * fails if the condition is still false after about 50 s of looper time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs 500 ms of looper time after the click so the handlers and fragment transactions it
     * posted take effect before the next step.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * A DialogFragment can be added before its view exists, so the wait covers both the tag lookup
     * and the view. The cast requires the fragment with that tag to be a DialogFragment.
     */
    private static View dialog(FragmentActivity activity, String tag) throws InterruptedException {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private SettingsActivity settings() {
        // setup takes the activity through create, start and resume, and the controller is stored
        // for later lifecycle calls.
        settingsScreen = Robolectric.buildActivity(SettingsActivity.class).setup();
        return settingsScreen.get();
    }

    /** Opens the search for the reader type through the type dialog; it lists the reader. */
    private static View search(SettingsActivity settings, int typeButton, String name) throws Exception {
        // Opens the reader-type dialog from the add button, picks the type by its radio button and
        // confirms; the "search" dialog that follows must list the advertised reader first. The
        // first child of the found list is read as a TextView. The search view is returned so
        // callers can press its positive button or close it with back.
        click(settings.findViewById(R.id.fabAddReader));
        View type = dialog(settings, "reader-list");
        click(type.findViewById(typeButton));
        click(type.findViewById(R.id.btnPositive));

        View search = dialog(settings, "search");
        LinearLayout found = search.findViewById(R.id.linearFoundReaders);
        waitFor(() -> found.getChildCount() > 0);
        assertEquals(name, ((TextView) found.getChildAt(0)).getText().toString());
        return search;
    }

    /** Pairs a reader through the real dialogs, up to the name dialog. */
    private SettingsActivity pair(int typeButton, String name, String address) throws Exception {
        // Advertising before settings is built makes the reader discoverable as soon as the search
        // starts.
        BluetoothHost.advertise(adapter, name, address);
        SettingsActivity settings = settings();
        // The search dialog's positive button pairs the reader listed first, which leads on to the
        // "rename" dialog.
        click(search(settings, typeButton, name).findViewById(R.id.btnPositive));
        return settings;
    }

    /** Adds a reader through the real dialogs: type, search, pair, rename. */
    private SettingsActivity addReader(int typeButton, String name, String address, String nickname) throws Exception {
        // After the rename is confirmed, waits for the "list" fragment and its nickname view,
        // which replace the empty state once a reader is stored.
        SettingsActivity settings = pair(typeButton, name, address);
        rename(settings, nickname);
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("list") != null
                && settings.findViewById(R.id.txtReaderNickname) != null);
        return settings;
    }

    /**
     * Works on any activity showing the "rename" dialog, settings or detail: it waits for the
     * dialog, types the nickname and confirms.
     */
    private static void rename(FragmentActivity activity, String nickname) throws Exception {
        View rename = dialog(activity, "rename");
        ((EditText) rename.findViewById(R.id.editReaderNickname)).setText(nickname);
        click(rename.findViewById(R.id.btnPositive));
    }

    /**
     * Sends back to the dialog's own Dialog rather than to the activity, so only that dialog is
     * dismissed.
     */
    private static void back(FragmentActivity activity, String tag) {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Whether a visible view of the screen shows the text. */
    private static boolean shows(View view, String text) {
        // A view matches only if it and every ancestor on the path down to it are VISIBLE, because
        // recursion stops at the first INVISIBLE or GONE view. For example, a visible layout
        // holding an invisible TextView with the text gives false. The whole text must match, not
        // a part of it.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The reader is stored under its nickname, listed with its manufacturer label and made the
     * selected reader. A settings screen built afterwards must no longer show the empty message.
     */
    @Test
    public void addAnAcsReaderAndTheListShowsItsNickname() throws Exception {
        SettingsActivity settings = addReader(R.id.radioButtonAcs, "ACR1255U-J1", "00:11:22:33:44:11", "Desk");

        assertEquals("Desk", ((TextView) settings.findViewById(R.id.txtReaderNickname)).getText().toString());
        assertEquals("ACS", ((TextView) settings.findViewById(R.id.txtReaderManufacturer)).getText().toString());
        assertEquals("Desk", ReaderManager.getInstance(app).getSelectedReader().getAlias());
        SettingsActivity again = settings();
        assertFalse(shows(again.getWindow().getDecorView(), again.getString(R.string.settings_empty_message)));
    }

    /**
     * The same path with the other vendor's radio button; the list must show that vendor's
     * manufacturer label.
     */
    @Test
    public void addAFeitianReaderTheSameWay() throws Exception {
        SettingsActivity settings = addReader(R.id.radioButtonFeitian, "FT_301", "00:11:22:33:44:12", "Travel");

        assertEquals("Travel", ((TextView) settings.findViewById(R.id.txtReaderNickname)).getText().toString());
        assertEquals("FEITIAN", ((TextView) settings.findViewById(R.id.txtReaderManufacturer)).getText().toString());
    }

    @Test
    public void withoutLocationPermissionTheDialogListsItAndRefusingOpensTheMissingPermissionScreen() throws Exception {
        // With both location permissions denied, choosing a type opens the "permissions" dialog
        // instead of the search. Its list must hold exactly two rows; their titles are compared as
        // a set, so their order does not matter. Refusing shows the warning, and back on settings
        // then starts MissingPermissionActivity.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        SettingsActivity settings = settings();

        click(settings.findViewById(R.id.fabAddReader));
        View type = dialog(settings, "reader-list");
        click(type.findViewById(R.id.radioButtonAcs));
        click(type.findViewById(R.id.btnPositive));

        View permissions = dialog(settings, "permissions");
        RecyclerView list = permissions.findViewById(R.id.recyclerPermissions);
        waitFor(() -> list.getChildCount() == 2);
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.txtPermissionTitle)).getText().toString());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("ACCESS_COARSE_LOCATION", "ACCESS_FINE_LOCATION")), shown);
        click(permissions.findViewById(R.id.btnNegative));
        assertEquals(View.VISIBLE, permissions.findViewById(R.id.txtPermissionFragmentWarning).getVisibility());

        settings.onBackPressed();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MissingPermissionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void detailShowsTheReaderAndItsBatteryRenamesAndUnpairsIt() throws Exception {
        String address = "00:11:22:33:44:13";
        SettingsActivity settings = addReader(R.id.radioButtonAcs, "ACR1255U-J1", address, "Desk");
        // The card and battery level are set after pairing and before the detail screen connects;
        // the test expects the raw level 254 to appear as "90 %".
        StandInDevices.insertCard(address, new StandInCard());
        StandInDevices.setBattery(address, 254);

        // The nickname's parent is the list row, and clicking it starts DeviceDetailActivity.
        click((View) settings.findViewById(R.id.txtReaderNickname).getParent());
        Intent detailIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // Advertised again right before the detail screen is built, so the reader can be found
        // when that screen connects.
        BluetoothHost.advertise(adapter, "ACR1255U-J1", address);
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, detailIntent).setup().get();
        assertEquals("Desk", ((TextView) detail.findViewById(R.id.txtDeviceName)).getText().toString());

        TextView battery = detail.findViewById(R.id.txtReaderBatteryPercentage);
        waitFor(() -> battery.getText().length() > 0 && battery.getVisibility() == View.VISIBLE);
        assertEquals("90 %", battery.getText().toString());

        // The title icon opens the rename dialog; the new name must show on the detail screen and
        // in the stored reader at once.
        click(detail.findViewById(R.id.imgDeviceDetailTitleIcon));
        View rename = dialog(detail, "rename");
        ((EditText) rename.findViewById(R.id.editReaderNickname)).setText("Office");
        click(rename.findViewById(R.id.btnPositive));
        assertEquals("Office", ((TextView) detail.findViewById(R.id.txtDeviceName)).getText().toString());
        assertEquals("Office", ReaderManager.getInstance(app).getReaders().get(0).getAlias());

        // Unpairing asks for confirmation in a "confirm" dialog. Confirming finishes the detail
        // screen and leaves no stored readers.
        click(detail.findViewById(R.id.btnNegative));
        View confirm = dialog(detail, "confirm");
        click(confirm.findViewById(R.id.btnPositive));
        assertTrue(detail.isFinishing());
        assertTrue(ReaderManager.getInstance(app).getReaders().isEmpty());

        // The settings screen stayed open underneath; pausing and resuming it must make it show
        // the empty state again.
        settingsScreen.pause().resume();
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("empty"));
        assertTrue(shows(settings.getWindow().getDecorView(), settings.getString(R.string.settings_empty_message)));
    }

    @Test
    public void aSearchClosedWithBackStopsSoTheNextSearchFindsTheReaderAgain() throws Exception {
        // The first search is closed with back on its dialog, not by pairing. The second search
        // must list the same advertised reader again.
        BluetoothHost.advertise(adapter, "ACR1255U-J1", "00:11:22:33:44:14");
        SettingsActivity settings = settings();
        search(settings, R.id.radioButtonAcs, "ACR1255U-J1");
        back(settings, "search");

        search(settings, R.id.radioButtonAcs, "ACR1255U-J1");
    }

    @Test
    public void backOnTheNameDialogShowsThePairedReader() throws Exception {
        // Back on the name dialog skips renaming; the paired reader must still be stored and
        // listed, with its advertised name as its nickname.
        SettingsActivity settings = pair(R.id.radioButtonFeitian, "FT_301", "00:11:22:33:44:15");
        dialog(settings, "rename");
        back(settings, "rename");

        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("list") != null
                && settings.findViewById(R.id.txtReaderNickname) != null);
        assertEquals("FT_301", ((TextView) settings.findViewById(R.id.txtReaderNickname)).getText().toString());
    }

    @Test
    public void renamingTheSelectedReaderKeepsItSelected() throws Exception {
        // Both readers are stored directly through ReaderManager. The final assertion holds only
        // if desk, the first reader added, is the selected one, and renaming it must keep it
        // selected under the new alias.
        ReaderManager readers = ReaderManager.getInstance(app);
        Reader desk = new Reader(ReaderVendor.ACS, "ACR1255U-J1", "00:11:22:33:44:16");
        readers.addReader(desk);
        readers.addReader(new Reader(ReaderVendor.FEITIAN, "FT_301", "00:11:22:33:44:17"));
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                DeviceDetailActivity.getStartIntent(desk, app)).setup().get();

        click(detail.findViewById(R.id.imgDeviceDetailTitleIcon));
        rename(detail, "Office");

        assertEquals("Office", readers.getSelectedReader().getAlias());
    }

    @Test
    public void theDetailTellsAnEopCardFromABlockedAnUninitialisedAndAnUnknownCard() throws Exception {
        // One detail screen stays open while StandInDevices swaps the card in the same reader: a
        // blocked card, an uninitialised card, a card that answers nothing, then a normal card.
        // Each waitFor must see the matching status text before the next swap, so the screen has
        // to re-read the card after every insertion.
        String address = "00:11:22:33:44:18";
        Reader reader = new Reader(ReaderVendor.ACS, "ACR1255U-J1", address);
        ReaderManager.getInstance(app).addReader(reader);
        StandInCard blocked = new StandInCard();
        blocked.setBlocked(true);
        StandInDevices.insertCard(address, blocked);
        BluetoothHost.advertise(adapter, "ACR1255U-J1", address);
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                DeviceDetailActivity.getStartIntent(reader, app)).setup().get();
        TextView status = detail.findViewById(R.id.txtDeviceDetailCardStatus);

        waitFor(() -> detail.getString(R.string.device_detail_card_status_iok_blocked).equals(status.getText().toString()));
        StandInCard uninitialised = new StandInCard();
        uninitialised.setInitialised(false);
        StandInDevices.insertCard(address, uninitialised);
        waitFor(() -> detail.getString(R.string.device_detail_card_status_iok_not_init).equals(status.getText().toString()));
        StandInDevices.insertCard(address, UNKNOWN_CARD);
        waitFor(() -> detail.getString(R.string.device_detail_card_status_unknown_card).equals(status.getText().toString()));
        StandInDevices.insertCard(address, new StandInCard());
        waitFor(() -> detail.getString(R.string.device_detail_card_status_eop_card).equals(status.getText().toString()));
    }
}
