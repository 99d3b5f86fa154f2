package com.zallador.wrapper.apdu;

/**
 * What a reader answered to an APDU: the response bytes (data and status word), or the error that
 * stopped the exchange.
 */
public class ApduResponse {

    private final byte[] data;
    private final Exception error;

    public ApduResponse(byte[] data) {
        this.data = data;
        this.error = null;
    }

    public ApduResponse(Exception error) {
        this.data = null;
        this.error = error;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getBytes() {
        return data;
    }

    public Exception getError() {
        return error;
    }

    /**
     * @return null when there is no error, else its message or, where it has none, its type
     */
    public String getErrorMessage() {
        if (error == null) {
            return null;
        }
        return error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
    }
}
