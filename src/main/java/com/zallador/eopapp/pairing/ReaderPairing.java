/*
 * Holds a single pairing session in a static field. create replaces any earlier session and starts
 * the ACS or the Feitian factory, which later hands a ReaderDiscovery to the DiscoveryCallback;
 * that callback is expected to pass it to attachSearcher on getInstance(). Until that happens
 * discovery is null: stopPairing checks for this, but pairWithReader and renameReader do not.
 * Found readers go to the PairingCallback, while pairing results and the end of the search are
 * only logged.
 */
package com.zallador.eopapp.pairing;

import android.content.Context;

import app.logging.Logger;

import com.zallador.acs.AcsPairing;
import com.zallador.feitian.FeitianBtSearcher;
import com.zallador.wrapper.Reader;
import com.zallador.wrapper.device.DiscoveryCallback;
import com.zallador.wrapper.device.ReaderDiscovery;
import com.zallador.wrapper.device.SearchListener;

/**
 * One pairing session: finds unpaired readers of one type through the vendor's ReaderDiscovery,
 * pairs and renames them.
 */
public class ReaderPairing {

    private static final String TAG = ReaderPairing.class.getSimpleName();

    /** Reader type chosen by the user. */
    public enum ConnectionType {
        ACS,
        FEITIAN
    }

    /** Told of each reader that the search finds. */
    public interface PairingCallback {
        void onReaderFound(Reader reader);
    }

    /**
     * This field is overwritten by each create; getInstance returns null before the first one.
     */
    private static ReaderPairing instance;

    private final PairingCallback callback;
    private ReaderDiscovery discovery;

    private ReaderPairing(PairingCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts a session; the discovery comes to the DiscoveryCallback, which attaches it.
     */
    public static ReaderPairing create(ConnectionType type, Context context, DiscoveryCallback discoveryCallback,
                                       PairingCallback pairingCallback) {
        // The instance is stored before the factory starts, so a discovery delivered during start
        // can already reach it through getInstance.
        instance = new ReaderPairing(pairingCallback);
        // Any type other than ACS, null included, starts the Feitian searcher.
        if (type == ConnectionType.ACS) {
            // The factory gets the application context, so it holds no reference to the calling
            // activity.
            new AcsPairing.PairingFactory(discoveryCallback).start(context.getApplicationContext());
        } else {
            new FeitianBtSearcher.Factory(discoveryCallback).start(context.getApplicationContext());
        }
        return instance;
    }

    public static ReaderPairing getInstance() {
        return instance;
    }

    public void attachSearcher(ReaderDiscovery readerDiscovery) {
        discovery = readerDiscovery;
        discovery.startSearching(new SearchListener() {
            @Override
            public void onReaderFound(Reader reader) {
                callback.onReaderFound(reader);
            }

            @Override
            public void onSearchFinished() {
                Logger.logDebug(TAG, "Search finished.");
            }
        });
    }

    public void pairWithReader(Reader reader) {
        // The full name is needed because the nested PairingCallback of this class has the same
        // simple name.
        discovery.pairWithReader(reader, new com.zallador.wrapper.device.PairingCallback() {
            @Override
            public void onPaired(Reader paired) {
                Logger.logDebug(TAG, "Paired: " + paired);
            }

            @Override
            public void onError(Exception e) {
                // Failures are only logged; the caller is told of neither success nor error.
                Logger.logException(e, false);
            }
        });
    }

    public void stopPairing() {
        if (discovery != null) {
            discovery.stopSearching();
        }
    }

    public void renameReader(Reader reader, String name) {
        // This needs attachSearcher to have run first, or discovery is still null.
        discovery.changedDeviceName(reader, name);
    }
}
