package com.zallador.wrapper.device;

import com.zallador.wrapper.apdu.ApduResponse;

/**
 * The channel to the card in a connected reader.
 */
public interface ApduChannel {

    /**
     * Sends a command APDU and waits for the answer; not to be called on the main thread.
     */
    ApduResponse transmit(byte[] apdu);

    /**
     * @return the card's ATR
     */
    byte[] getAtr();
}
