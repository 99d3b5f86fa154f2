package com.zallador.wrapper.device;

/**
 * A connected reader.
 */
public interface CardConnection {

    ApduChannel getChannel();

    /**
     * Releases the reader's connection.
     */
    void disconnect();

    /**
     * Asks the reader for its battery status, answered through the listener.
     */
    void setStatusListener(StatusListener listener);
}
