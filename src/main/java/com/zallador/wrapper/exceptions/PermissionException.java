/*
 * A BtException subtype built from a message alone, so BtException handlers also catch it.
 */
package com.zallador.wrapper.exceptions;

public class PermissionException extends BtException {

    public PermissionException(String message) {
        super(message);
    }
}
