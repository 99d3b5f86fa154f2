package app.nfc.apdu;

import app.error.CardException;

/**
 * Secure Messaging protects the communication with the card. Session keys
 * are negotiated using the mutual authentication procedure.
 */
interface SecureMessaging {

    /**
     * Performs mutual authentication to negotiate the parameters required
     * to handle the secure messaging.
     *
     * @param session card channel to be attached to the SecureMessaging
     */
    void attach(SecureCardChannel session) throws CardException;

    /**
     * Destroy the SecureMessaging protocol. SecureSession and its attributes
     * are reset.
     */
    void destroy();

    /**
     * Constructs a wrapped APDU (as a byte array) based on the given
     * parameters.
     *
     * @param cla    command header (CLA, INS, P1, P2)
     * @param data   unwrapped command data
     * @param le     Le byte if present, null otherwise
     * @return byte array containing the wrapped APDU command
     */
    byte[] wrap(byte[] cla, byte[] data, Byte le) throws CardException;

    /**
     * Unwraps a byte array considered to be in the APDU response format
     * for secure messaging. Decrypts the data and checks MAC.
     *
     * @param data wrapped data
     * @return unwrapped {@link ResponseApdu}
     */
    ResponseApdu unwrap(byte[] data) throws CardException;
}
