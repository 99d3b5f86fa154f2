/*
 * Drives the reader detail screen from a Reader passed in its arguments. searchForReader builds a
 * vendor-specific scanner, starts a search and connects only when the found reader equals the
 * stored one; the session callbacks then move the view through reader state, card state and
 * battery level. A powered card is checked off the main thread by CardStatusTask, whose results
 * come back through the cardCheck listener. controller and connection are the two resources held,
 * released by cancelReaderSearch and closeConnectedReader.
 */
package com.zallador.eopapp.activities.reader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import app.logging.Logger;

import com.zallador.acs.AcsScanner;
import com.zallador.eopapp.activities.reader.view.ConfigurationView;
import com.zallador.eopapp.util.CardStatusTask;
import com.zallador.feitian.FeitianBtScanner;
import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderVendor;
import com.zallador.wrapper.device.CardConnection;
import com.zallador.wrapper.device.ReaderController;
import com.zallador.wrapper.device.ReaderSessionCallback;
import com.zallador.wrapper.device.SearchCallback;
import com.zallador.wrapper.device.StatusListener;

import eu.inloop.viewmodel.AbstractViewModel;

/**
 * The reader detail screen: finds the stored reader, connects it and reports its state, its card
 * and its battery.
 */
public class CardReaderPresenter extends AbstractViewModel<ConfigurationView> implements ReaderSessionCallback {

    private static final String TAG = CardReaderPresenter.class.getSimpleName();

    private Reader reader;
    private ReaderController controller;
    private CardConnection connection;

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        // Arguments must be present and carry the reader under "READER"; every later step uses
        // this reader.
        reader = arguments.getParcelable("READER");
    }

    @Override
    public void onBindView(ConfigurationView view) {
        super.onBindView(view);
        // Each new binding of the view shows the stored reader again.
        view.showReader(reader);
    }

    public Reader getReader() {
        return reader;
    }

    /** Looks for the reader and connects it when it shows up. */
    public void searchForReader() {
        // Any earlier search is stopped first, so at most one controller is live.
        cancelReaderSearch();
        // The bound view must be a Context; the scanner gets the application context from it.
        Context context = ((Context) getView()).getApplicationContext();
        try {
            // ACS readers get AcsScanner, any other vendor FeitianBtScanner; a failure here shows
            // the reader as disconnected and no search starts.
            controller = reader.getVendor() == ReaderVendor.ACS ? new AcsScanner(context) : new FeitianBtScanner(context);
        } catch (Exception e) {
            Logger.logException(e, false);
            getView().showDetail(ReaderState.DISCONNECTED);
            return;
        }
        getView().showReaderProgress();
        controller.startSearch(new SearchCallback() {
            @Override
            public void onBluetoothDisabled() {
                getView().showBluetoothOff();
            }

            @Override
            public void onReaderFound(Reader found) {
                // Other readers found are ignored; the null check skips connecting once
                // cancelReaderSearch has run.
                if (found.equals(reader) && controller != null) {
                    controller.connect(found, CardReaderPresenter.this);
                }
            }
        });
    }

    public void cancelReaderSearch() {
        if (controller != null) {
            // The controller is dropped after disconnecting so a later search starts a fresh one.
            controller.disconnect();
            controller = null;
        }
    }

    /** Releases the connected reader. */
    public void closeConnectedReader() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    public void requestBluetoothEnable() {
        getView().enableBluetooth();
    }

    @Override
    public void onConnected(CardConnection cardConnection) {
        // Kept before the view check so closeConnectedReader can release it even when the view is
        // gone.
        connection = cardConnection;
        if (getView() == null) {
            return;
        }
        getView().showDetail(ReaderState.CONNECTED);
        getView().showLoading();
        // Battery updates arrive as a percent and are shown only while a view is bound.
        cardConnection.setStatusListener(new StatusListener() {
            @Override
            public void onStatusChanged(int percent) {
                if (getView() != null) {
                    getView().showBatteryLevel(percent);
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.logException(e, false);
            }
        });
    }

    /** A card is powered on: the card status check tells what it is. */
    @Override
    public void onCardInserted() {
        if (connection != null) {
            // The check runs on the shared thread pool with the connection's channel; without a
            // connection an insertion is ignored.
            new CardStatusTask(cardCheck).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, connection.getChannel());
        }
    }

    /**
     * Maps each check result to a card display; every callback tests for a view since it may come
     * after unbinding.
     */
    private final CardStatusTask.Listener cardCheck = new CardStatusTask.Listener() {
        @Override
        public void onError(Exception e) {
            // A failed check is logged and shown as an unknown card.
            Logger.logError(TAG, "Card check failed: " + e.getMessage());
            if (getView() != null) {
                getView().showCardInfo(CardState.UNKNOWN_CARD);
            }
        }

        @Override
        public void onNotInitialized() {
            if (getView() != null) {
                getView().showCardNotInitialized();
            }
        }

        @Override
        public void onBlocked() {
            if (getView() != null) {
                getView().showCardBlocked();
            }
        }

        @Override
        public void onReady() {
            if (getView() != null) {
                getView().showCardInfo(CardState.EOP);
            }
        }
    };

    @Override
    public void onCardRemoved() {
        if (getView() != null) {
            getView().showCardInfo(CardState.NO_CARD);
        }
    }

    @Override
    public void onReaderDisconnected(Reader disconnected) {
        if (getView() != null) {
            getView().showDetail(ReaderState.DISCONNECTED);
        }
    }

    @Override
    public void onCardUnknown() {
        if (getView() != null) {
            getView().showCardInfo(CardState.UNKNOWN_CARD);
        }
    }

    @Override
    public void onConnectionFailed() {
        if (getView() != null) {
            getView().showDetail(ReaderState.DISCONNECTED);
        }
    }

    @Override
    public void onError(Exception e) {
        // Reader errors are only logged; the screen state is left as it is.
        Logger.logError(TAG, "Reader error: " + e.getMessage());
    }
}
