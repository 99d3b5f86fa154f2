package com.zallador.wrapper.device;

import com.zallador.wrapper.Reader;

/**
 * Events of a reader session.
 */
public interface ReaderSessionCallback {

    /** The reader is connected and ready. */
    void onConnected(CardConnection connection);

    /** A card was inserted and powered on. */
    void onCardInserted();

    /** The card was removed. */
    void onCardRemoved();

    /** The reader was disconnected. */
    void onReaderDisconnected(Reader reader);

    /** The card is in an unknown state, or could not be powered on. */
    void onCardUnknown();

    /** The connection to the reader failed. */
    void onConnectionFailed();

    void onError(Exception e);
}
