/*
 * Drives the screen for one card-reader authentication transaction. On creation it asks the
 * configuration handler for a newer trust list and configuration and builds a network client. On
 * view binding it registers for Bluetooth state changes and starts connecting to a stored reader.
 * ReaderConnectTask creates a vendor controller, then PairedReaderScanTask searches and connects
 * the first paired reader found, while cycleRunnable rotates through several stored readers every
 * ten seconds. A connected card runs a local check script, a status check and the gateway's init
 * script; accept and reject then send the typed PIN or issue process and cancel requests, with
 * fields such as initResponse, pinInProgress, pinGetter and connectedReader shared across these
 * callbacks.
 */
package com.zallador.eopapp.activities.reader;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import app.pin.PinCallback;
import app.pin.ResultCode;
import app.pin.ResultListener;
import app.pin.ScriptTask;
import app.pin.message.CommandFrame;

import app.config.request.RequestType;
import app.config.request.SignedConfigurations;
import app.config.response.BaseResponse;
import app.config.response.CertificatesResponse;
import app.config.response.ConfigurationResponse;
import app.config.signing.error.base.SdkException;
import app.config.signing.listener.PayloadListener;
import app.config.signing.payload.SignedConfig;

import app.auth.callback.AuthClient;
import app.auth.callback.CancelCallback;
import app.auth.callback.InitCallback;
import app.auth.callback.ProcessCallback;

import app.logging.Logger;
import app.pinning.CertificatePin;
import app.pinning.parse.JsonPinParser;
import app.script.decode.ScriptDecoder;
import app.secure.script.ScriptParser;
import app.secure.script.ScriptVerifier;
import app.secure.script.SecuredScript;
import app.trust.prefs.PrefTrustStore;

import com.zallador.acs.AcsScanner;
import com.zallador.eop.conf.network.handler.ConfigurationHandler;
import com.zallador.eopapp.EopApplication;
import com.zallador.eopapp.PayloadHolder;
import com.zallador.eopapp.activities.TransactionActivity;
import com.zallador.eopapp.activities.reader.view.TransactionView;
import com.zallador.eopapp.location.LocationPresenter;
import com.zallador.eopapp.preferences.PreferenceKey;
import com.zallador.eopapp.preferences.ServerUrl;
import com.zallador.eopapp.util.CardStatusTask;
import com.zallador.eopapp.util.ViewUtils;
import com.zallador.eopsdk.exec.pin.PinSpeGetter;
import com.zallador.eopsdk.network.api.models.error.ApiError;
import com.zallador.eopsdk.network.api.models.requestbody.CancelRequest;
import com.zallador.eopsdk.network.api.models.requestbody.DeviceInfo;
import com.zallador.eopsdk.network.api.models.response.Cancel;
import com.zallador.eopsdk.network.api.models.response.Init;
import com.zallador.eopsdk.network.api.models.response.Process;
import com.zallador.eopsdk.plugins.SecureChannel;
import com.zallador.feitian.FeitianBtScanner;
import com.zallador.wrapper.HexUtils;
import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderManager;
import com.zallador.wrapper.device.CardConnection;
import com.zallador.wrapper.device.ReaderController;
import com.zallador.wrapper.device.ReaderSessionCallback;
import com.zallador.wrapper.device.SearchCallback;

import cz.mvcr.eobcanka.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as reader-session, PIN and payload listener at once, so the reader controller, every
 * script task and the configuration handler all report back into the same fields of this
 * presenter.
 */
public class TransactionPresenter extends LocationPresenter<TransactionView> implements ReaderSessionCallback, PinCallback, PayloadListener {

    private static final String TAG = TransactionPresenter.class.getSimpleName();


    /**
     * Reads the stored trust-list and configuration versions, defaulting to "0.0" when none is
     * stored, and requests anything newer; the answers arrive separately in onPayload or onError.
     * The network client is built at once from stored trust lists, so a transaction can start
     * before those answers, and onPayload may later replace it.
     */
    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);

        // configStorage must be set before createNetworkHandler runs at the end of this method,
        // because that call loads the trust lists from it.
        configStorage = PrefTrustStore.getInstance(EopApplication.getInstance());
        ConfigurationHandler configHandler = ConfigurationHandler.newInstance(this);

        String configVersion = configStorage.getString(PreferenceKey.CONFIG_VERSION.name(), "0.0");
        String trustVersion = configStorage.getString(PreferenceKey.TRUSTLIST_VERSION.name(), "0.0");

        Logger.logDebug(TAG, "Version: " + configVersion);

        // "1" is requested with the trust list version, "2" with the configuration version.
        configHandler.getLastConfiguration(ServerUrl.of("https://auth.example/"), "YOUR_APP_ID", "1", trustVersion);
        configHandler.getLastConfiguration(ServerUrl.of("https://auth.example/"), "YOUR_APP_ID", "2", configVersion);

        networkHandler = createNetworkHandler();
    }

    /**
     * Caches the application context, loads the selected reader and the stored reader list, and
     * shows waiting states with the reader control disabled. Connecting starts here only when
     * Bluetooth is already on; otherwise the Bluetooth receiver starts it on STATE_ON.
     */
    @Override
    public void onBindView(TransactionView view) {
        super.onBindView(view);

        view.initViews();
        // The view is cast to Context, so whatever implements TransactionView must also be an
        // Android Context.
        context = ((Context) view).getApplicationContext();
        readerStorage = ReaderManager.getInstance(context);

        currentReader = getStoredReader();
        transactionId = view.getTransactionId();

        readers = readerStorage.getReaders();

        getView().showCardStatus(R.string.transaction_card_connection_content_waiting, TransactionActivity.StatusTone.NEUTRAL);
        getView().showReaderLoading(R.string.transaction_reader_connection_content_waiting, currentAlias());
        getView().setReaderEnabled(false);

        IntentFilter bluetoothIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        try {
            // Registered on the application context, the same context onDestroy unregisters from;
            // a failed registration is only logged so binding still goes on to connect.
            context.getApplicationContext().registerReceiver(bluetoothReceiver, bluetoothIntentFilter);
        } catch (IllegalArgumentException iae) {
            Logger.logError(TAG, "Trying to register already registered receiver.");

            Logger.logException(iae, false);
        }



        checkLocationSettings(context);

        if (checkBluetoothEnabled()) {
            connectReader();
        }
    }

    /**
     * Returns true when Bluetooth is on; otherwise asks the view to request enabling it and
     * returns false, so the caller stops and the receiver resumes later.
     */
    private boolean checkBluetoothEnabled() {
        if(!ViewUtils.isBluetoothEnabled()) {
            getView().requestEnableBluetooth();
            return false;
        } else {
            return true;
        }
    }

    /** @return the alias of the reader in use, or null when no reader is stored */
    private String currentAlias() {
        return currentReader == null ? null : currentReader.getAlias();
    }

    /**
     * Returns null while ReaderManager storage is not set, which makes connectReader show its
     * not-found errors.
     */
    private Reader getStoredReader() {
        if (readerStorage == null) {
            Logger.logError(TAG, "Reader storage is null.");

            return null;
        }

        return readerStorage.getSelectedReader();
    }

    /**
     * The receiver is removed from the application context it was registered on; an
     * IllegalArgumentException is only logged so the card connection below is still closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "Unregistering receiver.");

        try {
            EopApplication.getInstance().getApplicationContext().unregisterReceiver(bluetoothReceiver);
        } catch (IllegalArgumentException iae) {
            Logger.logError(TAG, "Trying to unregister not registered receiver.");

            Logger.logException(iae, false);
        }

        closeCurrentReader();
    }

    /**
     * Stops cycling, the controller and the scan, but keeps the card connection, which only
     * onDestroy closes.
     */
    @Override
    public void onStop() {
        super.onStop();

        stopConnecting();
    }

    private PrefTrustStore configStorage;
    /**
     * The latest paired-reader scan, kept so cancelConnectTask can cancel it before a new attempt.
     */
    private PairedReaderScanTask scanTask;
    /**
     * Cached after the first successful init so a later startCommunication reuses it instead of
     * requesting init again.
     */
    private Init initResponse;
    /**
     * May be replaced in onPayload by a client built from freshly received certificate pins.
     */
    private AuthClient networkHandler;

    /**
     * Set by onPinRequest and cleared by onFinished; it decides whether accept sends the PIN,
     * whether reject cancels it and whether an inserted card is checked.
     */
    private boolean pinInProgress = false;
    /**
     * Typed PIN digits; onDigitEntered caps them at 10 and enables accept at 4.
     */
    private StringBuilder pinBuffer = new StringBuilder(10);
    /**
     * Set when a card is ready before the network client exists; onPayload then calls
     * startCommunication to resume.
     */
    private boolean pendingInit = false;

    private Reader currentReader;

    private String transactionId;
    private Context context;
    private ReaderManager readerStorage;

    private List<Reader> readers;
    /**
     * Next position in readers for cycleRunnable; it wraps to 0 once it passes the end of the
     * list.
     */
    private int readerIndex = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this presenter, so
     * cycleRunnable runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Cleared by cycleReaders and set by stopCycling; cycleRunnable checks it so an already queued
     * run stops early.
     */
    private AtomicBoolean stopped = new AtomicBoolean();
    // Tries the next known reader and reschedules itself every 10 seconds until stopped.
    private Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (stopped.get())
                return;

            Logger.logDebug(TAG, "run() " + readers.size() + " " + readerIndex);
            // Wraps the index: with 3 readers, after position 2 is tried readerIndex is 3, this
            // resets it to 0, so the order is 0, 1, 2, 0 and so on.
            if(readers.size() <= readerIndex) {
                readerIndex = 0;
            }

            if(readers.size() > readerIndex) {
                Logger.logDebug(TAG, "Trying another reader. Position : " + readerIndex);

                currentReader = readers.get(readerIndex);
                readerIndex++;

                // Checked again because stopCycling may have run on another thread since the first
                // check, for example from a scan that just found a reader.
                if(!stopped.get()) {
                    // The previous scan and controller are dropped before the next connect so only
                    // one controller searches at a time.
                    cancelConnectTask();
                    closeReaderConnection();
                    connectToReader();
                }
            }

            // Re-posts itself; after stopCycling the queued run is removed, and a run posted in
            // between returns at the first check.
            handler.postDelayed(this, 10000);
        }
    };

    /**
     * Vendor controller that searches and connects; set in ReaderConnectTask.onPostExecute and
     * nulled by closeReaderConnection.
     */
    private ReaderController readerConnection;
    /**
     * Card channel handed over in onConnected; null before that and after disconnect or destroy.
     */
    private CardConnection connectedReader;

    /**
     * Secure channel over the card connection, rebuilt for the card check and the init script and
     * reused by every process script.
     */
    private SecureChannel plugin;
    private ScriptTask executor;

    /**
     * Final command frame of the init script; onAccept sends it to the gateway when no PIN entry
     * is open.
     */
    private CommandFrame lastExecResult;

    /**
     * Taken from the latest script task; used to hand over or cancel the PIN.
     */
    private PinSpeGetter pinGetter;

    /**
     * STATE_ON resets the reader and card panels and reconnects; STATE_OFF asks for Bluetooth
     * again and stops the reader cycle. Other states, such as turning on or off, fall through
     * unhandled.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the default, so an intent without the extra matches no case below.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                Logger.logDebug(TAG, "New Bluetooth state: " + state);

                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        getView().onBluetoothEnabled();
                        getView().setReaderEnabled(false);
                        getView().showReaderLoading(R.string.transaction_reader_connection_content_waiting, currentAlias());
                        getView().showCardStatus(R.string.transaction_card_connection_content_waiting, TransactionActivity.StatusTone.NEUTRAL);
                        connectReader();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        getView().requestEnableBluetooth();
                        handler.removeCallbacks(cycleRunnable);
                        break;
                }
            }
        }
    };

    public void toggleLoadingLayout(){
        // Each call flips the mode; since pinMode starts at 2, the first call passes 3 to the
        // view.
        getView().setLoadingLayout(toggleMode());
    }
    private int pinMode = 2;

    // Alternates the loading layout mode between 2 and 3.
    private int toggleMode() {
        pinMode = pinMode == 3 ? 2 : 3;
        return pinMode;
    }

    /**
     * Used after a wrong PIN with attempts left: clears the buffer and the shown dots, shows the
     * error and reopens the keyboard; accept stays disabled until 4 digits are typed again.
     */
    private void resetPinUi() {
        getView().hideIokProgress();
        getView().clearPinInput();
        pinBuffer = new StringBuilder(10);
        getView().showPinError();
        getView().enableKeyboard();
        getView().disableAcceptButton();
        getView().enableRejectButton();
    }

    /**
     * The hint hides on the first digit, digits past the tenth are ignored, and accept is enabled
     * when the length reaches 4.
     */
    public void onDigitEntered(String digit) {
        if (pinBuffer.length() == 0) {
            getView().hidePinHint();
        }

        if (pinBuffer.length() == 10) {
            return;
        }

        pinBuffer.append(digit);
        getView().addPinDigit();

        // Equality fires once per crossing; a fifth to tenth digit leaves accept enabled, and
        // backspace below 4 disables it until the fourth digit is typed again.
        if (pinBuffer.length() == 4) {
            getView().enableAcceptButton();
        }
    }

    /**
     * On an empty buffer nothing is deleted, but accept is still disabled and the hint shown
     * again.
     */
    public void onBackspace(){
        if (pinBuffer.length() > 0) {
            // Remove the last entered digit
            pinBuffer.deleteCharAt(pinBuffer.length() - 1);
        }

        // For example, going from 4 digits to 3 disables accept, while going from 6 to 5 leaves it
        // enabled.
        if (pinBuffer.length() < 4) {
            getView().disableAcceptButton();
        }

        if (pinBuffer.length() == 0) {
            getView().showPinHint();
        }

    }

    /**
     * Receives the result of CardStatusTask started after the card check script succeeds; only
     * onReady continues to startCommunication, every other outcome ends at a view message.
     */
    private CardStatusTask.Listener iokCallback = new CardStatusTask.Listener() {

        @Override
        public void onBlocked() {
            Logger.logError(TAG, "IOK is blocked.");

            getView().showIokBlocked();
        }

        @Override
        public void onReady() {
            Logger.logDebug(TAG, "Card is eOP. Downloading WYSIWYS data.");

            getView().showCardStatus(R.string.transaction_card_connection_content_downloading, TransactionActivity.StatusTone.POSITIVE);

            startCommunication();
        }

        @Override
        public void onNotInitialized() {
            Logger.logError(TAG, "IOK is not initialized.");

            getView().showIokNotInitialized();
        }

        @Override
        public void onError(Exception e) {
            Logger.logError(TAG, "Exception during check IOK state operation.");

            Logger.reportException(e, true);

            getView().showCardError(R.string.transaction_card_connection_content_error_unknown);
        }

    };

    /**
     * With more than one stored reader it starts cycling, which overwrites currentReader on each
     * try; with one it connects to currentReader directly; with no current reader it shows
     * not-found errors on both panels.
     */
    private void connectReader() {
        if (currentReader != null) {
            if (readerStorage.getReaders().size() > 1) {
                Logger.logDebug(TAG, "More then 1 reader. Cycling between readers to connect.");
                cycleReaders();
            } else {
                connectToReader();
            }
        } else {
            Logger.logError(TAG, "No paired currentReader.");

            getView().showCardError(R.string.transaction_card_connection_content_not_found);
            getView().showReaderError(R.string.transaction_reader_connection_content_not_found);
        }
    }

    /**
     * stopConnecting runs first so an old cycle, scan or controller doesn't run alongside the new
     * attempt.
     */
    private void showWaitingAndConnect() {
        getView().showReaderLoading(R.string.transaction_reader_connection_content_waiting, currentAlias());
        getView().showCardStatus(R.string.transaction_card_connection_content_waiting, TransactionActivity.StatusTone.NEUTRAL);

        stopConnecting();

        connectReader();
    }

    /**
     * Stops early when no client exists yet, setting pendingInit so onPayload resumes, or when
     * Bluetooth is off. Because initResponse is cached, only the first ready card triggers
     * requestInit and later ones go straight to the auth script.
     */
    private void startCommunication() {
        if (networkHandler == null) {
            Logger.logWarning(TAG, "NetworkHandler not yet initialized.");

            pendingInit = true;

            return;
        }

        if (!checkBluetoothEnabled()) {
            Logger.debug(TAG, "BT is not enabled, stopping init");

            return;
        }

        getView().showCardStatus(R.string.transaction_card_connection_content_communicating, TransactionActivity.StatusTone.POSITIVE);

        if (initResponse != null) {
            startCardCommunication(initResponse);
        } else {
            requestInit();
        }
    }

    private void cycleReaders() {
        stopped.set(false);
        // A delay of 0 queues the first try on the handler instead of running it inline.
        handler.postDelayed(cycleRunnable, 0);
    }

    private void stopCycling() {
        stopped.set(true);
        // Passing null removes everything posted on this handler, including the pending
        // cycleRunnable.
        handler.removeCallbacksAndMessages(null);
    }

    private void cancelConnectTask() {
        if (scanTask != null) {
            // cancel(true) marks the task cancelled; the search callbacks check isCancelled and
            // stop reacting to later results.
            scanTask.cancel(true);
        }
    }

    /**
     * Without a card connection it shows errors and restarts the whole connect. Otherwise it runs
     * the local check script over a fresh secure channel, and on SUCCESS runs CardStatusTask,
     * whose answer lands in iokCallback.
     */
    private void checkCardIsEop() {
        Logger.logDebug(TAG, "Checking if card is eOP.");
        getView().showCardStatus(R.string.transaction_card_connection_content_checking, TransactionActivity.StatusTone.POSITIVE);

        if (connectedReader == null) {
            Logger.logDebug(TAG, "Reader not connected.");
            getView().showCardSuccess(R.string.transaction_card_unknown_state_message);
            getView().showReaderError(R.string.transaction_reader_not_attached_message);
            showWaitingAndConnect();
        } else {
            getView().showReaderName(currentReader.getAlias());

            plugin = new SecureChannel(connectedReader.getChannel());

            executor = ScriptTask.create(this, new ResultListener() {
                @Override
                public void onResult(ResultCode resultCode, CommandFrame commandFrame) {
                    Logger.logDebug(TAG, "Exec result: " + resultCode);
                    if (resultCode == ResultCode.SUCCESS) {
                        // CardStatusTask runs on the thread pool, and its outcome reaches the view
                        // only through iokCallback.
                        new CardStatusTask(iokCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, connectedReader.getChannel());
                    } else {
                        getView().showCardError(R.string.transaction_card_connection_content_error_unknown_card);
                    }
                }

                @Override
                public void onError(byte[] frame, Exception e) {
                    Logger.warning(TAG, "onCommunicationFailed");
                    Logger.reportException(e, false);

                    getView().showCommunicationError();
                }
            }, plugin);

            // The app's own card check script is unsigned; only scripts from the gateway are verified
            SecuredScript script = new ScriptParser().parse(PayloadHolder.getPayload());
            executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, script.getScripts());
        }
    }

    /**
     * Starts the controller's search off the main thread; the first reader found stops cycling and
     * is connected, and the connection outcome arrives in this presenter's ReaderSessionCallback
     * methods.
     */
    private class PairedReaderScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                // A task cancelled before it starts skips the search entirely.
                if (isCancelled()) {
                    return null;
                }

                readerConnection.startSearch(new SearchCallback() {
                    @Override
                    public void onBluetoothDisabled() {
                        if (isCancelled()) {
                            return;
                        }

                        Logger.logDebug(TAG, "Enable bluetooth adapter.");
                        getView().requestEnableBluetooth();
                    }

                    @Override
                    public void onReaderFound(Reader reader) {
                        if (isCancelled()) {
                            return;
                        }

                        Logger.logDebug(TAG, "Paired reader found: " + reader.getName());

                        stopCycling();
                        // The reader that connects is the one to remember and show
                        currentReader = reader;
                        readerConnection.connect(reader, TransactionPresenter.this);
                    }
                });
            } catch (Exception e) {
                // Any search failure is only logged; if cycling is active the next run tries
                // again.
                Logger.logError(TAG, "Unexpected exception when scanning for paired devices. Has the Bluetooth been turned off?");

                Logger.logException(e, false);
            }

            return null;
        }
    }

    /**
     * Holds either the created controller or the creation error; both stay null when the vendor
     * matches no case.
     */
    private class ReaderInitResult {
        ReaderController controller;
        Exception error;
    }

    /**
     * Builds the vendor controller in the background, then on the main thread stores it and starts
     * PairedReaderScanTask; a creation error closes the previous controller instead.
     */
    private class ReaderConnectTask extends AsyncTask<Context, Void, ReaderInitResult> {

        private Reader reader;

        ReaderConnectTask(Reader reader) {
            this.reader = reader;
        }

        @Override
        protected ReaderInitResult doInBackground(Context... contexts) {
            if(reader == null) {
                Logger.logError(TAG, "There is no reader selected.");

                return null;
            }

            Logger.logDebug(TAG, "Looking for reader: " + reader.toString());
            getView().showReaderLoading(R.string.transaction_reader_connection_content_waiting, reader.getAlias());

            ReaderInitResult result = new ReaderInitResult();

            try {
                // A vendor outside these cases leaves controller and error null, so onPostExecute
                // does nothing.
                switch (reader.getVendor()) {
                    case ACS:
                        result.controller = new AcsScanner(EopApplication.getInstance());
                        break;
                    case FEITIAN:
                        result.controller = new FeitianBtScanner(EopApplication.getInstance());
                        break;
                }

            } catch (Exception e) {
                Logger.reportException(e, false);

                result.error = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ReaderInitResult result) {
            super.onPostExecute(result);

            if (result.controller != null) {
                readerConnection = result.controller;

                startPairedScan();
            } else if (result.error != null) {
                closeReaderConnection();
            }
        }

        private void startPairedScan() {
            scanTask = new PairedReaderScanTask();
            scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    private void connectToReader() {
        // execute() uses AsyncTask's default serial executor, unlike the scan and the script
        // tasks, which use the thread pool.
        Logger.logDebug(TAG, "Connecting to: " + currentReader.getName());
        ReaderConnectTask connectTask = new ReaderConnectTask(currentReader);
        connectTask.execute(context);
    }


    private AuthClient createNetworkHandler() {
        Logger.debug(TAG, "BuildConfig.AUTH_BASE_URL https://auth.example");
        // The client is pinned to the trust lists stored for this host at the stored trust-list
        // version, read again on each call.
        return new AuthClient(ServerUrl.of("https://auth.example"), configStorage.loadTrustLists(ServerUrl.host("https://auth.example"), configStorage.getString(PreferenceKey.TRUSTLIST_VERSION.name(), "0.0"), new JsonPinParser()));
    }

    private void closeReaderConnection() {
        // The reference is nulled only when disconnect succeeds; an exception is reported and the
        // controller stays set.
        if (readerConnection != null) {
            try {
                readerConnection.disconnect();
                readerConnection = null;
            } catch (Exception e) {
                Logger.reportException(e, false);
            }
        }
    }

    private void closeCurrentReader() {
        // Unlike closeReaderConnection, the reference is cleared even when disconnect throws.
        if (connectedReader != null) {
            try {
                connectedReader.disconnect();
            } catch (Exception e) {
                Logger.reportException(e, false);
            }

            connectedReader = null;
        }
    }

    /**
     * Cycling stops first so a queued cycle can't start a new connect while the controller and
     * scan are being closed.
     */
    private void stopConnecting() {
        stopCycling();
        closeReaderConnection();
        cancelConnectTask();
    }

    @Override
    public void onCardUnknown() {
        Logger.logDebug(TAG, "Card unknown state.");

        getView().showCardError(R.string.transaction_card_connection_content_error_unknown_card);
    }

    @Override
    public void onConnectionFailed() {
        Logger.logWarning(TAG, "No currentReader found.");
    }

    /**
     * Saves currentReader as the selected reader, so getStoredReader returns it when the screen
     * opens again.
     */
    @Override
    public void onConnected(CardConnection cardConnection) {
        Logger.logDebug(TAG, "Reader connected.");
        connectedReader = cardConnection;
        readerStorage.setSelectedReader(currentReader);
        getView().setReaderEnabled(false);

        getView().showReaderName(currentReader.getAlias());
    }



    /**
     * The reader control is enabled again so the user can start a new attempt through onRetry.
     */
    @Override
    public void onReaderDisconnected(Reader reader) {
        Logger.logDebug(TAG, "Reader disconnected.");

        connectedReader = null;
        getView().showReaderDisconnected();
        getView().disableAcceptButton();
        getView().setReaderEnabled(true);
    }

    /**
     * While a PIN is being entered a card event doesn't restart the check script.
     */
    @Override
    public void onCardInserted() {
        Logger.logDebug(TAG, "Card inserted.");

        if (!pinInProgress) {
            checkCardIsEop();
        }

    }

    @Override
    public void onCardRemoved() {
        Logger.logDebug(TAG, "Card removed.");

        getView().showCardError(R.string.transaction_card_not_inserted_message);
        getView().disableAcceptButton();
    }

    /**
     * Clearing pinInProgress sends a later accept through processTransaction instead of the PIN
     * path.
     */
    @Override
    public void onFinished() {
        Logger.logDebug(TAG, "pinVerificationSuccessful");

        pinInProgress = false;
    }

    /**
     * The result screen opens only when cancelTransaction's answer arrives; during PIN entry the
     * keyboard is locked and the pending PIN is cancelled there.
     */
    public void onReject() {
        Logger.logDebug(TAG, "Reject transaction.");

        getView().disableAcceptButton();

        getView().disableRejectButton();

        if (pinInProgress) {
            getView().disableKeyboard();
            getView().showProcessing();
        } else {
            getView().showCardStatus(R.string.transaction_card_connection_content_rejecting, TransactionActivity.StatusTone.NEGATIVE);
        }

        cancelTransaction();
    }

    /**
     * During PIN entry the typed digits go to the waiting script; otherwise the stored init result
     * is posted to the gateway.
     */
    public void onAccept() {
        Logger.logDebug(TAG, "Accept transaction.");

        getView().disableAcceptButton();

        getView().disableRejectButton();

        if (pinInProgress) {
            getView().disableKeyboard();
            // getBytes() uses the platform default charset; decimal digits encode to the same
            // single bytes in UTF-8 and ASCII.
            pinGetter.proceedWithPin(pinBuffer.toString().getBytes());
            getView().showProcessing();
        } else {
            getView().showCardStatus(R.string.transaction_card_connection_content_communicating, TransactionActivity.StatusTone.POSITIVE);

            processTransaction(lastExecResult);
        }
    }

    /**
     * With Bluetooth off only a message is shown; otherwise connecting restarts from scratch.
     */
    public void onRetry() {
        getView().setReaderEnabled(false);

        if (!ViewUtils.isBluetoothEnabled()) {
            getView().showBluetoothDisabled();
        } else {
            showWaitingAndConnect();
        }
    }


    /**
     * Handles each of the two requests from onCreate separately. Status 204 is treated as the
     * stored version still being current: it checks the minimum app version and either resumes a
     * pending card or rebuilds the client from stored trust lists. Any other status reads the
     * configurations list.
     */
    @Override
    public void onPayload(SignedConfigurations payloadRequest) {
        Logger.logDebug(TAG, "Configuration received. URL: " + payloadRequest.getUrl() + ", method: " + payloadRequest.getMethod() + ", code: " + payloadRequest.getStatusCode());

        if (payloadRequest.getStatusCode() == 204) {

            if(!ViewUtils.isMinVersionSupported(configStorage)) {
                getView().showUnsupportedVersion();
            } else {
                Logger.logDebug(TAG, "Current config is valid.");

                if (pendingInit) {
                    startCommunication();
                } else {
                    networkHandler = createNetworkHandler();
                }
            }

        } else {
            Logger.logDebug(TAG, "Get new config.");

            for (SignedConfig config : payloadRequest.getConfigurations()) {
                if (config.getPayload().getType() == BaseResponse.ResponseType.CERTIFICATES) {
                    Logger.logDebug(TAG, "Payload certificates.");

                    List<CertificatePin> certificatePins = ((CertificatesResponse) config.getPayload().getResponse()).getCertificates();

                    Logger.debug(TAG, "BuildConfig.AUTH_BASE_URL https://auth.example");

                    // Fresh certificate pins replace the client, and the version and pins are
                    // saved so later starts build the same client from storage.
                    networkHandler = new AuthClient(ServerUrl.of("https://auth.example"), certificatePins);

                    configStorage.putString(PreferenceKey.TRUSTLIST_VERSION.name(), config.getPayload().getVersion());

                    configStorage.saveTrustLists(certificatePins);

                    Logger.logDebug(TAG, "Network handler initiated.");

                    if (pendingInit) {
                        startCommunication();
                    }

                    // Returning ends the loop, so entries after a certificates entry in the same
                    // list are not read.
                    return;
                } else {
                    Logger.logDebug(TAG, "Payload configuration.");

                    configStorage.putString(PreferenceKey.CONFIG_VERSION.name(), config.getPayload().getVersion());

                    // When the configuration lacks RequiredMinAppVersion, the fixed default is
                    // stored in its place.
                    String minVersion = ((ConfigurationResponse) config.getPayload().getResponse()).getString("RequiredMinAppVersion", "2825");

                    configStorage.putString(PreferenceKey.MIN_VERSION.name(), minVersion);

                    // The new minimum is checked right away, so an outdated app sees the
                    // unsupported screen before any transaction.
                    handleInvalidConfig();
                }
            }
        }
    }

    /**
     * Acts only when the stored minimum is not met; otherwise nothing changes.
     */
    private void handleInvalidConfig() {
        if(!ViewUtils.isMinVersionSupported(configStorage)) {
            getView().showUnsupportedVersion();
        }
    }

    /**
     * A failed configuration request keeps the client built from stored trust lists and only
     * rechecks the stored minimum version.
     */
    @Override
    public void onError(int code, RequestType method, SdkException ex) {
        Logger.logError(TAG, "Error: " + code + ", method: " + method.name());
        Logger.logException(ex, false);

        handleInvalidConfig();
    }

    /**
     * An attempt count of 0 or less shows the blocked state; any positive count reopens PIN entry
     * for another try.
     */
    @Override
    public void showAttempts(String msg, int attempt) {
        Logger.logDebug(TAG, "pinVerification failed: " + msg + ", " + attempt);

        if (attempt <= 0) {
            Logger.logError(TAG, "IOK is blocked.");

            getView().showIokBlocked();
        } else {
            this.resetPinUi();
        }
    }

    /**
     * Setting pinInProgress reroutes onAccept, onReject and onCardInserted to their PIN branches.
     */
    @Override
    public void onPinRequest(String name) {
        Logger.logDebug(TAG, "init: " + name);

        getView().showPinEntry();

        this.pinInProgress = true;

       }

    @Override
    public void onError(Exception e) {
        Logger.reportException(e, false);
    }

    /**
     * Sends the transaction id and device info; a response caches initResponse, shows its WYSIWYS
     * data and runs its auth script, while a null response closes the controller and shows a
     * connection error.
     */
    private void requestInit() {
        Logger.debug(TAG, "mwId " + transactionId);
        Logger.debug(TAG, "BuildConfig.APP_ID YOUR_APP_ID");
        Logger.debug(TAG, "BuildConfig.VERSION_NAME 1.0.3");
        Logger.debug(TAG, "Build.VERSION.RELEASE " + Build.VERSION.RELEASE);
        Logger.debug(TAG, "Build.DEVICE " + Build.DEVICE);

        networkHandler.initAuth(transactionId, new DeviceInfo("YOUR_APP_ID", "1.0.3", Build.VERSION.RELEASE, Build.DEVICE), new InitCallback() {
            @Override
            public void onInit(Init initResponse) {
                Logger.debug(TAG, "onInit");

                if (initResponse == null) {
                    Logger.logError(TAG, "The init response is null.");

                    closeReaderConnection();
                    getView().showConnectionError();

                    return;
                }

                TransactionPresenter.this.initResponse = initResponse;

                getView().showWysiwys(initResponse.getWysiwys());
                Logger.logDebug(TAG, "Wysiwys set.");

                startCardCommunication(initResponse);
            }

            @Override
            public void onApiError(ApiError error) {
                Logger.debug(TAG, "init -> onApiError");
                Logger.debug(TAG, "status code: " + error.getStatusCode() + " message: " + error.getMessage());
                handleApiError(error);
            }

            @Override
            public void onException(Exception ex) {
                Logger.debug(TAG, "onError");
                Logger.reportException(ex, false);
                getView().showConnectionError();
            }
        });
    }

    /**
     * Status 408 means the transaction expired; any other status shows a connection error.
     */
    private void handleApiError(ApiError apiError) {
        if(apiError.getStatusCode() == 408) {
            getView().showTransactionExpired();
        } else {
            getView().showConnectionError();
        }
    }

    private void startCardCommunication(Init init) {
        // The gateway's script is decoded and passed through ScriptVerifier.verify before the
        // connection check, so this step runs even when no reader is connected.
        SecuredScript script = ScriptVerifier.verify(ScriptDecoder.decodeAuthScript(init.getAuthScript()));

        if (connectedReader == null) {
            Logger.warning(TAG, "BT reader not connected!");
        } else {
            plugin = new SecureChannel(connectedReader.getChannel());

            executor = ScriptTask.create(this, new ResultListener() {
                @Override
                public void onResult(ResultCode pinExecutionResults, CommandFrame lastResponse) {
                    Logger.debug(TAG, "ExecutionResults = " + pinExecutionResults.name());
                    if (pinExecutionResults == ResultCode.SUCCESS) {
                        getView().enableAcceptButton();
                        getView().enableRejectButton();
                        getView().enableExtraInfo();
                        getView().showCardSuccess(R.string.transaction_card_connection_content_inserted);
                        // Stored only on SUCCESS; onAccept later posts it through
                        // processTransaction.
                        lastExecResult = lastResponse;
                    } else if (pinExecutionResults == ResultCode.CANCELED) {
                        // The user rejected the transaction: the cancel at the gateway shows the result
                    } else if (pinExecutionResults == ResultCode.PIN_BLOCKED) {
                        // Nothing is shown for a blocked PIN.
                    } else if (pinExecutionResults == ResultCode.NO_CONNECTION) {
                        getView().showConnectionError();
                    } else {
                       getView().showCommunicationError();
                    }

                    Logger.logDebug(TAG, "Execution finished for INIT: " + pinExecutionResults.getCode());
                }

                @Override
                public void onError(byte[] frame, Exception e) {
                    Logger.warning(TAG, "onCommunicationFailed");
                    Logger.reportException(e, false);

                    getView().showCommunicationError();
                }
            }, plugin);

            // Taken before execution so a PIN request raised by this script can be answered
            // through pinGetter.
            pinGetter = executor.getPinGetter();
            executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, script.getScripts());
        }
    }

    /**
     * Repeats until the gateway reports finished: each unfinished response carries a new script,
     * and its SUCCESS result is posted again by recursion. Any failure ends the loop with a
     * message.
     */
    private void processTransaction(final CommandFrame lastResponse) {

        networkHandler.processAuth(transactionId, lastResponse, new ProcessCallback() {
            @Override
            public void onProcess(Process processResponse) {
                if (processResponse == null) {
                    Logger.logError(TAG, "The process response is null.");

                    getView().showConnectionError();

                    return;
                }

                if (processResponse.isFinished()) {
                    Logger.logDebug(TAG, "Script execution finished. result: " + processResponse.getAuthenticationResult());

                    // Only an authentication result of 1 counts as success; for example 0 or 2
                    // opens the failed result screen.
                    boolean success = processResponse.getAuthenticationResult() == 1;

                    getView().openTransactionResult(success);

                    closeReaderConnection();
                } else {
                    byte[] payload = ScriptDecoder.decodeAuthScript(processResponse.getAuthScript());
                    Logger.logDebug(TAG, "Process Script bytes: " + HexUtils.toHex(payload));

                    SecuredScript script = ScriptVerifier.verify(payload);

                    // Reuses plugin from the init step, so every process round talks through the
                    // same secure channel.
                    executor = ScriptTask.create(TransactionPresenter.this, new ResultListener() {
                        @Override
                        public void onResult(ResultCode executionResult, CommandFrame lastResponse) {
                            Logger.logDebug(TAG, "Execution finished for PROCESS: " + executionResult.getCode());

                            if (executionResult == ResultCode.SUCCESS) {
                                processTransaction(lastResponse);
                            } else if (executionResult == ResultCode.CANCELED) {
                                Logger.logDebug(TAG, "Script cancelled by the user.");
                            } else if (executionResult == ResultCode.NO_CONNECTION) {
                                getView().showConnectionError();
                            } else {
                                getView().showCommunicationError();
                            }
                        }

                        @Override
                        public void onError(byte[] frame, Exception e) {

                            Logger.warning(TAG, "onCommunicationFailed");
                            Logger.reportException(e, false);

                            getView().showCommunicationError();
                        }
                    }, plugin);

                    // Replaced on each round so onAccept and cancelTransaction reach the PIN of
                    // the script now running.
                    pinGetter = executor.getPinGetter();
                    Logger.logDebug(TAG, "Executing: " + HexUtils.toHex(script.getPayload()));
                    executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, script.getScripts());
                }
            }

            @Override
            public void onApiError(ApiError error) {
                Logger.debug(TAG, "process -> onApiError");
                Logger.debug(TAG, "status code: " + error.getStatusCode() + " message: " + error.getMessage());
                handleApiError(error);
            }

            @Override
            public void onException(Exception ex) {
                Logger.debug(TAG, "process -> onError");
                Logger.reportException(ex, false);
                getView().showConnectionError();
            }
        });
    }

    /**
     * Cancels a waiting PIN first, then tells the gateway the user aborted; a cancel answer or a
     * 408 both open the failed result, any other error shows a connection error.
     */
    private void cancelTransaction() {
        if (pinGetter != null && pinInProgress) {
            pinGetter.cancelPin();
        }

        networkHandler.cancelAuth(transactionId, CancelRequest.CanceledReason.USER_ABORT, new CancelCallback() {
            @Override
            public void onCancel(Cancel cancelResponse) {
                Logger.debug(TAG, "cancel -> onCancel");
                getView().openTransactionResult(false);
            }

            @Override
            public void onApiError(ApiError error) {
                Logger.debug(TAG, "cancel -> onApiError");
                Logger.debug(TAG, "status code: " + error.getStatusCode() + " message: " + error.getMessage());
                if(error.getStatusCode() == 408) {
                    getView().openTransactionResult(false);
                } else {
                    getView().showConnectionError();
                }
            }

            @Override
            public void onException(Exception ex) {
                Logger.debug(TAG, "cancel -> onError");
                Logger.reportException(ex, false);

                getView().showConnectionError();
            }
        });
    }

}
