/*
 * Checked exception carrying only a message; PermissionException extends it.
 */
package com.zallador.wrapper.exceptions;

public class BtException extends Exception {

    public BtException(String message) {
        super(message);
    }
}
