/*
 * Checked exception carrying only a message, outside the BtException hierarchy.
 */
package com.zallador.wrapper.exceptions;

public class ReaderException extends Exception {

    public ReaderException(String message) {
        super(message);
    }
}
