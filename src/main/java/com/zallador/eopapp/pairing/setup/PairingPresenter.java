/*
 * Runs reader discovery and pairing for the pairing screen. startPairing checks Bluetooth, opens a
 * ReaderPairing session for the connection type read in onCreate, and arms a 5-second timeout. The
 * session then calls back with discovery readiness, errors and found readers; each new reader is
 * shown and cancels the timeout. The pairingInProgress flag stops a second session from opening
 * until the timeout, pairReader or cancelPairing clears it. setReader must be called before
 * pairReader, and startSession before pairReader or any discovery callback, because both use the
 * session.
 */
package com.zallador.eopapp.pairing.setup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.logging.Logger;

import com.zallador.eopapp.location.LocationPresenter;
import com.zallador.eopapp.pairing.ReaderPairing;
import com.zallador.eopapp.pairing.ReaderPairing.ConnectionType;
import com.zallador.eopapp.pairing.ReaderPairing.PairingCallback;
import com.zallador.eopapp.pairing.setup.view.PairingView;
import com.zallador.eopapp.util.ViewUtils;
import com.zallador.wrapper.Reader;
import com.zallador.wrapper.device.DiscoveryCallback;
import com.zallador.wrapper.device.ReaderDiscovery;

import java.util.ArrayList;
import java.util.List;

public class PairingPresenter extends LocationPresenter<PairingView> implements DiscoveryCallback, PairingCallback {

    private static final String TAG = PairingPresenter.class.getSimpleName();

    private Reader reader;
    private ConnectionType type;
    private ReaderPairing session;
    private Handler timeoutHandler = new Handler();
    /**
     * Fires 5000 ms after startPairing unless stopPairingTimeout removes it first; the Handler
     * runs it on the looper of the thread that created the presenter.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The search has ended, so a new one may start
            pairingInProgress = false;
            getView().showPairingTimeout();
        }
    };

    /**
     * Set by startSession, and cleared by the timeout, pairReader and cancelPairing.
     */
    private boolean pairingInProgress = false;
    /**
     * Readers reported so far; additions go through the synchronized addReaderIfAbsent, so two
     * discovery callbacks can't both add the same reader.
     */
    private volatile List<Reader> foundReaders = new ArrayList<>(5);

    /**
     * Returns true when an equal reader is already stored, and then adds nothing; returns false
     * after appending a new one. This inverted sense is why onReaderFound tests for false.
     */
    private synchronized boolean addReaderIfAbsent(Reader reader) {
        for (Reader rdr : foundReaders) {
            if (reader.equals(rdr)) {
                return true;
            }
        }

        foundReaders.add(reader);
        return false;
    }

    @Override
    public void onCreate(Bundle args, Bundle savedInstanceState) {
        super.onCreate(args, savedInstanceState);

        // When the argument is missing, type stays null and is passed to ReaderPairing.create as
        // is.
        if (args == null || args.getSerializable("type") == null) {
            Logger.logError(TAG, "No arguments specified to this fragment.");
            return;
        }

        type = (ConnectionType) args.getSerializable("type");
    }

    public void startPairing(Context ctx) {
        if (ViewUtils.isBluetoothEnabled()) {
            // A second tap while a session is running is ignored, so no second timeout is queued.
            if (pairingInProgress) {
                Logger.logDebug(TAG, "Pairing already in progress. Don't start another pairing.");
                return;
            }

            startSession(type, ctx);
            timeoutHandler.postDelayed(timeoutRunnable, 5000);
        } else {
            Logger.logDebug(TAG, "Show no Bluetooth.");
            getView().showBluetoothUnavailable();
        }
    }

    public void setReader(Reader reader) {
        this.reader = reader;
    }

    /**
     * Called when a reader is found, so the timeout message is not shown once the list has
     * something in it.
     */
    public void stopPairingTimeout() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        getView().hidePairingProgress();
    }

    public ConnectionType getType() {
        return type;
    }

    public void onPairClicked() {
        if (ViewUtils.isBluetoothEnabled()) {
            pairReader();
        } else {
            getView().showBluetoothDisabled();
        }
    }

    public boolean pairReader() {
        if (reader == null) {
            Logger.logError(TAG, "No reader is currently selected.");
            return false;
        }

        // Requires that startSession has already run, since session is used without a null check.
        session.pairWithReader(reader);
        // Discovery is stopped once a reader is paired, and the flag is cleared so a new search
        // may start.
        session.stopPairing();
        pairingInProgress = false;
        getView().showReaderPaired(reader);
        return true;
    }

    public void cancelPairing() {
        if (session == null)
            return;

        session.stopPairing();
        pairingInProgress = false;
    }

    public void startSession(ConnectionType type, Context context) {
        session = ReaderPairing.create(type, context, this, this);
        pairingInProgress = true;
    }

    @Override
    public void onDiscoveryReady(ReaderDiscovery readerDiscovery) {
        Logger.logDebug(TAG, "Init successful. Starting pairing process.");
        session.attachSearcher(readerDiscovery);
    }

    @Override
    public void onError(Exception e) {
        Logger.logError(TAG, "Init failed: " + e.getMessage());
        getView().showInitFailed();
    }

    @Override
    public void onReaderFound(Reader reader) {
        Logger.logDebug(TAG, "Reader found.");
        // Example: the first new reader makes the list size 1, so isFirst is true; the same reader
        // reported again returns true here and nothing is shown.
        if (!addReaderIfAbsent(reader)) {
            Logger.logDebug(TAG, "Reader new. View null? -> " + (getViewOrNull() == null ? "true" : "false"));
            getView().showReaderAdded(reader, foundReaders.size() == 1);
            stopPairingTimeout();
        }
    }
}
