package app.error;

import app.nfc.apdu.ResponseApdu;

/**
 * The card answered with an error status word.
 */
public class StatusWordException extends CardException {

    public StatusWordException(String message, ResponseApdu response) {
        super(message + " SW: " + String.format("%02X%02X", response.getSw1(), response.getSw2()));
    }
}
