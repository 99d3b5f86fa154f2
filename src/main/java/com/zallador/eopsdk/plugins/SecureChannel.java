/*
 * Wraps a raw APDU channel in a SecureCardChannel keyed by KeyStore; each request passed to
 * transmit goes through the secured channel, while getAtr reads straight from the raw connection.
 */
package com.zallador.eopsdk.plugins;

import app.nfc.apdu.ResponseApdu;
import app.nfc.apdu.SecureCardChannel;
import app.error.CardException;
import app.crypto.codec.Hex;

import com.zallador.wrapper.apdu.ApduResponse;
import com.zallador.wrapper.device.ApduChannel;

public class SecureChannel {
    private SecureCardChannel channel;
    private ApduChannel connection;

    public SecureChannel(ApduChannel connection) {
        this.channel = new SecureCardChannel(connection, new KeyStore());
        this.connection = connection;
    }

    public byte[] getAtr() {
        return connection.getAtr();
    }

    public SecureCardChannel getChannel() {
        return channel;
    }

    public ApduResponse transmit(byte[] request) throws ChannelException {
        try {
            final ResponseApdu response = channel.send(request);
            // The response data and the status bytes SW1 and SW2 are joined, data first, into one
            // array, which is the form the ApduResponse is built from.
            final byte[] reply = Hex.concat(response.getData(), new byte[] { response.getSw1(), response.getSw2() });
            return new ApduResponse(reply);
        } catch (CardException e) {
            // The request bytes that failed travel with the ChannelException, so the caller can
            // see what was not delivered.
            throw new ChannelException(e, request);
        }
    }
}
