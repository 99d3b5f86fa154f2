/*
 * Checked base exception carrying a message for pinning errors.
 */
package app.pinning.errors;

public class PinningException extends Exception {

    public PinningException(final String message) {
        super(message);
    }
}
