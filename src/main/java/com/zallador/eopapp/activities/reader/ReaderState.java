package com.zallador.eopapp.activities.reader;

/**
 * Whether the reader is connected.
 */
public enum ReaderState {
    CONNECTED,
    DISCONNECTED
}
