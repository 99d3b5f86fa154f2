package com.zallador.eopsdk.plugins;

/**
 * Class for channel exception.
 */
public final class ChannelException extends Exception {
    private final byte[] data;

    /**
     * Constructor used for exceptions from channel.
     * @param cause Real error.
     * @param data  Send data to card.
     */
    ChannelException(Throwable cause, byte[] data) {
        super(cause);
        this.data = data;
    }

    /**
     * Returns bytes, that failed to transmit.
     * @return bytes.
     */
    public final byte[] getData() {
        return data;
    }
}
