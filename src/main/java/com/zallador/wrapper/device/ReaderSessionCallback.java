package com.zallador.wrapper.device;

import com.zallador.wrapper.Reader;

/**
 * Events of a reader session.
 */
public interface ReaderSessionCallback {

    /** The reader is connected and ready. */
    void onConnected(CardConnection connection);

    /** A card was inserted and powered on. */
    void onTimeout();

    /** The card was removed. */
    void onCancelled();

    /** The reader was disconnected. */
    void onReaderSelected(Reader reader);

    /** The card is in an unknown state, or could not be powered on. */
    void onReady();

    /** The connection to the reader failed. */
    void onDisconnected();

    void onError(Exception e);
}
