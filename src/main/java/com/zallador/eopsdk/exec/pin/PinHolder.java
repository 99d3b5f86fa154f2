/*
 * Wraps one PinCallback supplied at construction and hands it out through getPinSource. There is
 * no setter, so the reference never changes after construction.
 */
package com.zallador.eopsdk.exec.pin;

import app.pin.PinCallback;

/**
 * PinHolder holds {@link PinCallback} instance
 */
public class PinHolder {

    /**
     * Held {@link PinCallback}
     */
    private PinCallback pinSource;

    /**
     * Creates new instance of {@link PinHolder}
     *
     * @param pinSource {@link PinCallback} to hold
     */
    public PinHolder(PinCallback pinSource) {
        // The callback is stored as given, with no null check.
        this.pinSource = pinSource;
    }

    /**
     * Returns provided {@link PinCallback} instance
     *
     * @return {@link PinCallback} instance
     */
    public PinCallback getPinSource() {
        return pinSource;
    }
}
