/*
 * Hand-off point for a PIN between the application and a waiting flow. The app answers through
 * proceedWithPin or cancelPin, which record the answer under this object's monitor and wake one
 * thread waiting on it. The reader then checks gotAnswer and isProceed. It takes the PIN with
 * getPin, which clears the answered flag and wipes the stored bytes.
 */
package com.zallador.eopsdk.exec.pin;

import app.crypto.codec.Crypto;

import java.util.Arrays;

/**
 * PinSpeGetter holds a provided PINs or information about PIN cancellation from application
 */
public class PinSpeGetter {
    /**
     * Flag indicating if a PIN was provided and the flow can proceed
     */
    private boolean proceed = false;
    /**
     * Stored PIN
     */
    private byte[] pin;
    /**
     * Flag indicating if application provided some response
     */
    private boolean answered = false;

    /**
     * Stores a copy of provided PIN and notifies the waiting thread that an answer is available
     *
     * @param pin provided PIN
     */
    public synchronized void proceedWithPin(byte[] pin) {
        // A null PIN counts as a refusal: proceed becomes false and any previously stored PIN is
        // left unchanged.
        this.proceed = pin != null;
        if (pin != null) {
            this.pin = Arrays.copyOf(pin, pin.length);
        }
        answered = true;
        notify();
    }

    /**
     * Clears PIN, marks the flow as not proceeding and notifies the waiting thread
     */
    public synchronized void cancelPin() {
        proceed = false;
        // The PIN is set to an empty array rather than null, so a later getPin returns an empty
        // copy.
        pin = new byte[0];
        answered = true;
        notify();
    }

    /**
     * Removes given answer from app
     */
    public void removeAnswer() {
        this.answered = false;
    }

    /**
     * Returns a copy of provided PIN and wipes the stored one
     *
     * @return PIN
     */
    public byte[] getPin() {
        answered = false;
        // The caller owns the returned copy. The stored array is wiped after copying and keeps
        // only what Crypto.wipe leaves in it.
        byte[] pinCopy = Arrays.copyOf(pin, pin.length);
        Crypto.wipe(pin);
        return pinCopy;
    }

    /**
     * Indicates if application provided some response
     *
     * @return true if application provided some response
     */
    public boolean gotAnswer() {
        return answered;
    }

    /**
     * Indicates if PIN was provided and flow can proceed
     *
     * @return true if application wants to proceed with flow
     */
    public boolean isProceed() {
        return proceed;
    }
}
