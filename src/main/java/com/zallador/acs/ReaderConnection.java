/*
 * Opens a Bluetooth LE GATT link to one reader and turns the reader library's callbacks into
 * events for four listeners: a ReaderSessionCallback, an APDU ResponseListener, a battery
 * StatusListener and a card-status BooleanCallback. The constructor registers a bond-state
 * receiver and then connects on a background thread. GATT connection events are handled by the
 * inner ReaderCallbacks object. Once reader detection reports an instance, that object registers
 * itself on the reader for ten callback interfaces and then handles card, ATR, APDU, battery and
 * notification events. Session events go through postState, which sets the shared state field and
 * runs stateRunnable under stateLock on the CallbackExecutor. Per-request callbacks are kept in
 * fields and cleared after they fire.
 */
package com.zallador.acs;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;

import c.a.a.e_2;

import com.zallador.acs.util.CallbackExecutor;
import com.zallador.wrapper.HexUtils;
import com.zallador.wrapper.Reader;
import com.zallador.wrapper.device.BooleanCallback;
import com.zallador.wrapper.device.ReaderSessionCallback;
import com.zallador.wrapper.device.StatusListener;
import com.zallador.wrapper.exceptions.ReaderException;
import app.logging.Logger;

import java.util.Arrays;

/**
 * Connection to an ACS Bluetooth reader.
 */
class ReaderConnection implements BondStateReceiver.Listener {

    private static final String TAG = ReaderConnection.class.getSimpleName();

    // Context.
    private Context context;

    // Card status callback.
    private BooleanCallback cardStatusCallback;

    // Battery callback.
    private StatusListener batteryCallback;

    // Listener.
    private ReaderSessionCallback listener;

    // ACS module.
    private c.a.a.b_2 acsReader;

    // ATR.
    private byte[] atr;

    /**
     * Place to hold all of the reader's callbacks.
     */
    private ReaderCallbacks callbacks;

    // Bluetooth gatt reference.
    private volatile BluetoothGatt gatt;

    // Gatt helper.
    private e_2 gattHelper;

    // Card manager.
    private c.a.a.d_2 cardManager;

    // Reader.
    private Reader reader;

    // Response listener.
    private ResponseListener apduCallback;

    // Ready listener.
    private ReadyListener readyListener;

    // Indicates if power saving is enabled.
    private boolean powerSaving = false;

    // Pending APDU.
    private byte[] pendingApdu;

    // Gatt sync object.
    private final Object gattLock = new Object();

    // Bond receiver.
    private BondStateReceiver receiver;

    // Is the device authenticated?
    private boolean authenticated = false;

    // Current state.
    private volatile int state = STATE_NONE;

    // State object's lock
    private final Object stateLock = new Object();

    // Pending error.
    private volatile Exception pendingError;

    // State constants.
    private static final int STATE_NONE = 99;
    /**
     * These are the values stateRunnable switches on. STATE_NONE (99) is the idle value it resets
     * to after every run, so a posted state acts only once.
     */
    private static final int STATE_AUTHENTICATED = 1;
    private static final int STATE_DISCONNECTED = 2;
    private static final int STATE_CARD_OFF = 3;
    private static final int STATE_ATR = 4;
    private static final int STATE_ON = 5;
    private static final int STATE_CONNECTION_ERROR = 6;
    private static final int STATE_RECONNECT = 7;

    // State worker.
    private final Runnable stateRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the shared state field, which was set just before under stateLock. STATE_NONE,
            // or any value not listed, falls through with no callback.
            switch (state) {

                // Authenticated.
                case STATE_AUTHENTICATED:
                    // Recorded so that a later disconnect is reported as onReaderDisconnected
                    // rather than onCardUnknown.
                    authenticated = true;
                    readyListener.onReady();
                    break;

                case STATE_DISCONNECTED:
                    // A drop before notifications were enabled is reported as an unknown card,
                    // because no ready session existed. After that, the reader is reported
                    // disconnected and the flag is cleared for a new session.
                    if (!authenticated) {
                        listener.onCardUnknown();
                    } else {
                        listener.onReaderDisconnected(reader);
                        authenticated = false;
                    }
                    break;

                // Card off.
                case STATE_CARD_OFF:
                    listener.onCardRemoved();
                    break;

                case STATE_RECONNECT:
                    // Posted by the ATR callback when the reader returns an error code or no ATR.
                    listener.onConnectionFailed();
                    break;

                case STATE_ATR:
                    listener.onCardInserted();
                    break;

                case STATE_ON:
                    // Posted by the failure paths: bond check, reader detection and authenticate.
                    // All of them end as onCardUnknown.
                    listener.onCardUnknown();
                    break;

                // Notify error.
                case STATE_CONNECTION_ERROR:
                    // pendingError is set together with the state in the enable-notification error
                    // path, then cleared here so it is not reported twice.
                    listener.onError(pendingError);
                    pendingError = null;
                    break;
            }
            // Reset so that running the runnable again without a new state does nothing.
            state = STATE_NONE;
        }
    };

    /**
     * Response listener.
     */
    interface ResponseListener {
        /**
         * Receives a response of at least two bytes, delivered on the CallbackExecutor.
         */
        void onResponse(byte[] response);

        /**
         * Receives failures from a missing reader, a rejected send, a short response, a reader
         * error code or a GATT disconnect.
         */
        void onError(Exception e);
    }

    /**
     * Ready listener.
     */
    interface ReadyListener {
        /**
         * Reached through STATE_AUTHENTICATED, which is posted when enabling notifications
         * succeeds.
         */
        void onReady();
    }

    /**
     * Main class constructor.
     *
     * @param context       Context.
     * @param listener      Callback.
     * @param reader        Reader.
     * @param readyListener Ready listener.
     */
    ReaderConnection(Context context, ReaderSessionCallback listener, Reader reader, ReadyListener readyListener) {
        this.context = context;
        this.listener = listener;
        this.reader = reader;
        this.readyListener = readyListener;
        // Created before the background task so the library objects built there can be handed this
        // shared callback object.
        this.callbacks = new ReaderCallbacks();
        this.receiver = new BondStateReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered at once so that bond changes during the connect reach onBondStateChanged. The
        // receiver is unregistered again on connect failure or GATT disconnect.
        this.context.registerReceiver(this.receiver, filter);

        // Connection process.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void[] params) {
                // The library objects are built on the pool thread and given the callbacks before
                // connect runs, because connectGatt passes cardManager as the GATT callback.
                cardManager = new c.a.a.d_2();
                cardManager.a(callbacks);
                gattHelper = new e_2();
                gattHelper.a(callbacks);

                return connect();
            }

            @Override
            protected void onPostExecute(Boolean connected) {
                super.onPostExecute(connected);

                // Connection failed.
                if (!connected) {
                    // On failure the receiver is dropped and the session listener is told the card
                    // is unknown. No retry is made.
                    Logger.error(TAG, "Couldn't connect the device.");
                    context.unregisterReceiver(receiver);
                    receiver = null;
                    ReaderConnection.this.listener.onCardUnknown();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Authenticates the reader.
     */
    private boolean authenticate() {
        // Called when the card status reports 2 outside power-saving mode. A false return makes
        // that caller post STATE_ON.
        if (acsReader == null) {
            Logger.error(TAG, "ACS Reader is null.");
            return false;
        }
        // Builds a 16-byte array with every byte set to 0xFF and passes it to acsReader.d. A false
        // return is treated as failure.
        byte[] command = new byte[16];
        Arrays.fill(command, (byte) 0xff);
        if (!acsReader.d(command)) {
            Logger.error(TAG, "Problem during Authenticate command.");
            return false;
        }
        return true;
    }

    /**
     * Connects to Bluetooth device.
     */
    private boolean connect() {
        // Runs on the AsyncTask pool thread. It returns true whenever connectGatt gives a non-null
        // handle, so success means the attempt started, not that the link is up.
        BluetoothDevice device;
        BluetoothAdapter adapter;
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Logger.error(TAG, "Unable to initialize BluetoothManager.");
            return false;
        }
        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            Logger.error(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        // Any earlier handle is closed first, so only the new one is held in the gatt field.
        disconnectGatt();
        device = getDevice(adapter);
        if (device == null) {
            Logger.error(TAG, "Device not found. Unable to connect.");
        }
        // autoConnect is false, so Android makes a direct connection attempt. Connection events go
        // to cardManager, the callback passed here.
        gatt = device == null ? null : device.connectGatt(context, false, cardManager);
        return gatt != null;
    }

    /**
     * Returns {@link BluetoothDevice}.
     */
    private BluetoothDevice getDevice(BluetoothAdapter adapter) {
        // The reader's id is passed as the hardware address. getRemoteDevice throws
        // IllegalArgumentException if it is not a valid address.
        return adapter.getRemoteDevice(reader.getId());
    }

    /**
     * Returns ATR.
     */
    byte[] getAtr() {
        // Holds the last value given to the ATR callback. It is null before any ATR arrived or
        // when the reader returned none.
        return atr;
    }

    /**
     * Gatt disconnection in synchronized block.
     */
    void disconnectGatt() {
        // The unlocked check skips the lock when there is no connection. The check is repeated
        // under gattLock because the disconnect callback also closes and clears gatt.
        if (gatt == null) {
            return;
        }
        synchronized (gattLock) {
            if (gatt != null) {
                Logger.debug(TAG, "Clear old GATT connection");
                // disconnect then close releases the client. Clearing the field tells the
                // disconnect callback there is nothing left to close.
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }
    }

    /**
     * Returns {@code true} if the reader is ready to execute commands.
     */
    boolean isReaderReady() {
        // True only when a reader instance exists and acsReader.e() reports true.
        return acsReader != null && acsReader.e();
    }

    /**
     * Executes given APDU on the module.
     *
     * @param apdu           APDU.
     * @param responseCallback Response callback.
     */
    void sendApdu(byte[] apdu, ResponseListener responseCallback) {
        Logger.debug(TAG, "sendApdu started.");
        Logger.debug(TAG, HexUtils.toHex(apdu));
        // Stored before any check so the error paths below, which answer through notifyError, can
        // reach it. A newer call replaces a callback that has not been answered.
        apduCallback = responseCallback;
        if (acsReader == null) {
            Logger.debug(TAG, "ACS reader is null!");
            notifyError(new IllegalArgumentException("ACS reader is not initialized!"));
            return;
        }
        // In power-saving mode the APDU is held in pendingApdu. The ATR callback resends it when
        // the card is powered again, clearing powerSaving first so that resend goes straight to
        // the reader.
        if (powerSaving) {
            pendingApdu = apdu;
            isReaderReady();
        } else {
            // A false return is reported as not connected. Otherwise the answer comes from the
            // APDU response callback c(byte[], int).
            if (!acsReader.e(apdu)) {
                Logger.error(TAG, "Problem during sendApdu command.");
                notifyError(new IllegalStateException("The reader is not connected!"));
            }
        }
    }

    /**
     * Queries battery level.
     *
     * @param statusListener StatusListener.
     */
    void getBatteryLevel(StatusListener statusListener) {
        // Stored first so that either failure below, or the battery callback a(int, int), can
        // answer it.
        batteryCallback = statusListener;
        if (acsReader == null) {
            Logger.debug(TAG, "ACS reader is null!");
            notifyNotConnected();
            return;
        }
        // A false return from acsReader.d() is reported to the battery listener as not connected.
        if (!acsReader.d()) {
            Logger.error(TAG, "Problem during getBatteryLevel command.");
            notifyNotConnected();
        }
    }

    /**
     * Notifies when the bonding process state has been changed.
     */
    @Override
    public void onBondStateChanged() {
        // Failing to get the manager or the adapter ends as STATE_ON, which the session listener
        // sees as an unknown card.
        BluetoothAdapter adapter;
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Logger.error(TAG, "Unable to initialize BluetoothManager.");
            postState(STATE_ON);
            return;
        }
        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            Logger.error(TAG, "Unable to obtain a BluetoothAdapter.");
            postState(STATE_ON);
            return;
        }
        BluetoothDevice device = getDevice(adapter);
        // Pairing has successfully done.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED && acsReader != null) {
            acsReader.a(true);
        } else {
            postState(STATE_ON);
        }
    }

    /**
     * Notify the state changes and then accordingly informs listeners.
     */
    private void postState(final int state) {
        // Each state is set when its turn comes, so a state posted before the last ran is not lost
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Holding stateLock makes the write and the run one step. A state set by the
                // enable-notification error path therefore cannot be replaced between its write
                // and its run.
                synchronized (stateLock) {
                    ReaderConnection.this.state = state;
                    stateRunnable.run();
                }
            }
        });
    }

    /**
     * Notifies the APDU callback about an error.
     */
    private void notifyError(final Exception e) {
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Reads and clears apduCallback on the executor, so this error answers the current
                // callback once and a later sendApdu can install a new one.
                ResponseListener callback = apduCallback;
                apduCallback = null;
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Notifies the card status callback about an error.
     */
    private void notifyCardError(final Exception e) {
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Answers and clears the pending card-status callback. With none pending, it does
                // nothing.
                if (cardStatusCallback != null) {
                    cardStatusCallback.onError(e);
                    cardStatusCallback = null;
                }
            }
        });
    }

    /**
     * Notifies the battery callback that the reader is not connected.
     */
    private void notifyNotConnected() {
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Fails the pending battery request with a ReaderException and clears it. With
                // none pending, it does nothing.
                if (batteryCallback != null) {
                    batteryCallback.onError(new ReaderException("The reader is not connected!"));
                    batteryCallback = null;
                }
            }
        });
    }

    /**
     * Reader callbacks.
     */
    final class ReaderCallbacks implements c.a.a.b_2.a, c.a.a.c_2.a, c.a.a.c_2.b_2, c.a.a.c_2.c_3, c.a.a.c_2.d_2,
            c.a.a.c_2.e_2, c.a.a.c_2.f_2, c.a.a.c_2.g_2, c.a.a.c_2.h_2, c.a.a.c_2.i_2, c.a.a.d_2.a, e_2.a {

        /**
         * Called when reader detection has finished.
         */
        @Override
        public void a(c.a.a.c_2 instance) {
            Logger.debug(TAG, "onReaderDetection");
            // A null instance ends as STATE_ON. Otherwise the instance becomes acsReader and this
            // object is registered on it for ten callback interfaces before acsReader.f() is
            // called.
            if (instance == null) {
                Logger.error(TAG, "Error during onReaderDetection.");
                postState(STATE_ON);
                return;
            }
            acsReader = (c.a.a.b_2) instance;
            if (acsReader == null) {
                Logger.error(TAG, "ACS reader instance is null. Not setting listeners.");
            } else {
                acsReader.a((c.a.a.c_2.d_2) callbacks);
                acsReader.a((c.a.a.c_2.a) callbacks);
                acsReader.a((c.a.a.c_2.g_2) callbacks);
                acsReader.a((c.a.a.c_2.b_2) callbacks);
                acsReader.a((c.a.a.c_2.i_2) callbacks);
                acsReader.a((c.a.a.c_2.c_3) callbacks);
                acsReader.a((c.a.a.c_2.e_2) callbacks);
                acsReader.a((c.a.a.c_2.f_2) callbacks);
                acsReader.a((c.a.a.c_2.h_2) callbacks);
                acsReader.a((c.a.a.b_2.a) callbacks);
            }
            acsReader.f();
        }

        /**
         * Called when ATR response is available.
         */
        @Override
        public void a(byte[] atrArray, final int errorCode) {
            Logger.debug(TAG, "ATR: " + HexUtils.toHex(atrArray));
            atr = atrArray;
            // A non-zero error code or a missing ATR ends as STATE_RECONNECT, which the listener
            // sees as onConnectionFailed.
            if (errorCode != 0 || atr == null) {
                Logger.error(TAG, "ATR error: " + AcsError.getMessage(context, errorCode));
                postState(STATE_RECONNECT);
            } else {
                // If the card came back from power saving, the held APDU is resent with the stored
                // callback instead of announcing a new card. Otherwise STATE_ATR reports
                // onCardInserted.
                if (powerSaving) {
                    powerSaving = false;
                    sendApdu(pendingApdu, apduCallback);
                } else {
                    postState(STATE_ATR);
                }
            }
        }

        /**
         * Called when APDU response is available.
         */
        @Override
        public void c(final byte[] responseApdu, final int errorCode) {
            Logger.debug(TAG, "APDU response: " + HexUtils.toHex(responseApdu));
            if (errorCode == 0) {
                // Length check.
                if (responseApdu.length < 2) {
                    Logger.error(TAG, "Minimum APDU length is 2 bytes!");
                    notifyError(new IllegalArgumentException("Minimum APDU length is 2 bytes!"));
                } else {
                    CallbackExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before the call: the caller may send the next APDU at once
                            ResponseListener callback = apduCallback;
                            apduCallback = null;
                            if (callback != null) {
                                callback.onResponse(responseApdu);
                            }
                        }
                    });
                }
            } else {
                // A non-zero code becomes a ReaderException carrying the message AcsError gives
                // for that code.
                Logger.error(TAG, "Apdu error: " + AcsError.getMessage(context, errorCode));
                notifyError(new ReaderException(AcsError.getMessage(context, errorCode)));
            }
        }

        /**
         * Called when reader's authentication has finished.
         */
        @SuppressLint("StaticFieldLeak")
        @Override
        public void d(int authResult) {
            // Only logs the result. Readiness reaches readyListener through the
            // enable-notification callback posting STATE_AUTHENTICATED.
            Logger.debug(TAG, "Authentication result: " + authResult);

            isReaderReady();
        }

        /**
         * Called when card status has changed.
         */
        @Override
        public void b(int cardStatus) {
            Logger.debug(TAG, "Card status changed: " + cardStatus);
            // Status 1 reports removal. Status 2 reports an inserted card after power saving;
            // otherwise it calls acsReader.a(10788) and then authenticate. Status 255 only sets
            // powerSaving, which changes how the next status 2 and the next ATR are handled.
            switch (cardStatus) {
                case 1:
                    postState(STATE_CARD_OFF);
                    break;

                case 2:
                    if (acsReader == null) {
                        Logger.warning(TAG, "Acs reader is null!");
                        break;
                    }
                    if (powerSaving) {
                        postState(STATE_ATR);
                    } else {
                        acsReader.a(10788);
                        if (!authenticate()) {
                            // authenticate also fails when acsReader is null or acsReader.d
                            // returns false; both cases end here as an unknown card.
                            postState(STATE_ON);
                        }
                    }
                    break;

                case 255:
                    Logger.debug(TAG, "Power saving mode.");
                    // Stays set until the ATR callback clears it after a successful ATR.
                    powerSaving = true;
                    break;

                default:
                    break;
            }
        }

        /**
         * Called when device information is available.
         */
        @Override
        public void a(int prop, Object data, int guCode) {
            // A non-success GATT status drops the value. Known property codes are only logged, and
            // the rest are ignored.
            if (guCode != BluetoothGatt.GATT_SUCCESS) {
                Logger.error(TAG, "Device info failed with status code " + guCode);
                return;
            }
            switch (prop) {
                case 10793:
                    Logger.debug(TAG, "Device manufacturer name:" + data);
                    break;

                case 10788:
                    Logger.debug(TAG, "Device model number:" + data);
                    break;

                case 10789:
                    Logger.debug(TAG, "Device serial number:" + data);
                    break;

                case 10791:
                    Logger.debug(TAG, "Device hardware revision:" + data);
                    break;

                case 10790:
                    Logger.debug(TAG, "Device firmware revision:" + data);
                    break;

                case 10787:
                    // Only this property's data is cast to byte[] for hex output. The others are
                    // logged through string concatenation.
                    Logger.debug(TAG, "Device system ID:" + HexUtils.toHex((byte[]) data));
                    break;

                default:
                    break;
            }
        }

        /**
         * Called when card power off command has been completed.
         */
        @Override
        public void a(int errorCode) {
            // Only logged; no listener is told.
            Logger.debug(TAG, "OnCardPowerOffComplete: " + errorCode);
        }

        /**
         * Called when escape response is available.
         */
        @Override
        public void b(byte[] escapeResponse, int errorCode) {
            Logger.debug(TAG, "onEscapeResponseAvailable");
            // Escape responses are only logged and reach no listener.
            Logger.debug(TAG, "Code: " + AcsError.getMessage(context, errorCode) + ", value: " + HexUtils.toHex(escapeResponse));
        }

        /**
         * Called when battery status is available.
         */
        @Override
        public void a(int status, int errorCode) {
            Logger.debug(TAG, "onBatteryStatusAvailable");
            // result stays 0 on error or for an unlisted status. For example, status 254 gives 90,
            // status 0 gives 10 and status 7 gives 0.
            int result = 0;
            if (errorCode == 0) {
                Logger.debug(TAG, "OnBatteryStatusAvailable gatt error code: " + errorCode);
                switch (status) {
                    case 0:
                        result = 10;
                        break;
                    case 254:
                        result = 90;
                        break;
                    case 255:
                        result = 100;
                        break;
                }
            }
            final int res = result;
            // The mapped value answers and clears the pending battery listener. If none is
            // pending, the value is dropped.
            CallbackExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (batteryCallback != null) {
                        batteryCallback.onStatusChanged(res);
                        batteryCallback = null;
                    }
                }
            });
        }

        /**
         * Called when reader's enable notification has finished.
         */
        @SuppressLint("StaticFieldLeak")
        @Override
        public void c(int errorCode) {
            Logger.debug(TAG, "onEnableNotificationComplete " + errorCode + " successful? " + (errorCode == BluetoothGatt.GATT_SUCCESS));
            // Success posts STATE_AUTHENTICATED, which sets authenticated and calls
            // readyListener.onReady.
            if (errorCode == BluetoothGatt.GATT_SUCCESS) {
                postState(STATE_AUTHENTICATED);
            } else {
                // Sets the state and pendingError together under stateLock and queues
                // stateRunnable directly. stateRunnable then reports pendingError through
                // listener.onError.
                synchronized (stateLock) {
                    state = STATE_CONNECTION_ERROR;
                    pendingError = new ReaderException("EnableNotification: BluetoothGatt error: " + errorCode);
                    CallbackExecutor.getInstance().execute(stateRunnable);
                }
            }
        }

        /**
         * Called when reader's card status2 is available.
         */
        @Override
        public void b(int cardStatus2, int errorCode) {
            Logger.debug(TAG, cardStatus2 + " " + errorCode);
            if (errorCode == 0) {
                // Card status values 2 and 3 count as on. For example, 3 gives true and 1 gives
                // false.
                final boolean isOn = cardStatus2 == 2 || cardStatus2 == 3;
                CallbackExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (cardStatusCallback != null) {
                            cardStatusCallback.onResult(isOn);
                            cardStatusCallback = null;
                        }
                    }
                });
            } else {
                Logger.error(TAG, "Card status error: " + AcsError.getMessage(context, errorCode));
                notifyCardError(new ReaderException(AcsError.getMessage(context, errorCode)));
            }
        }

        /**
         * Called when {@link BluetoothGatt} connection state is changed.
         */
        @Override
        public void a(BluetoothGatt gatt, int status) {
            if (status == BluetoothProfile.STATE_CONNECTED) {
                Logger.debug(TAG, "Reader connected.");
                // On connect, the handle and cardManager are passed to gattHelper.a.
                if (gattHelper != null) {
                    gattHelper.a(gatt, cardManager);
                }
            } else if (status == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect the three pending callbacks are failed first. Then the receiver is
                // unregistered, with the null check preventing a second unregister, which would
                // throw. The reader instance is dropped and the handle closed before
                // STATE_DISCONNECTED is posted.
                Logger.debug(TAG, "Reader disconnected.");
                notifyCardError(new Exception("Reader disconnected!"));
                notifyError(new Exception("Reader disconnected!"));
                notifyNotConnected();
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
                acsReader = null;
                // Uses the same double-checked pattern as disconnectGatt, but only calls close
                // because the link is already down.
                if (ReaderConnection.this.gatt != null) {
                    synchronized (gattLock) {
                        if (ReaderConnection.this.gatt != null) {
                            ReaderConnection.this.gatt.close();
                            ReaderConnection.this.gatt = null;
                        }
                    }
                }
                postState(STATE_DISCONNECTED);
            } else {
                Logger.debug(TAG, "Reader in state: " + status);
            }
        }
    }
}
