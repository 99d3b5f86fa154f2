/*
 * Signals pin text that can't be turned into pinned certificates.
 */
package app.pinning.errors;

public class InvalidPinException extends PinningException {

    public InvalidPinException(final String message) {
        super(message);
    }
}
