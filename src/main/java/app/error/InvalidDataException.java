/*
 * Marks a card failure where the card's data could not be used.
 */
package app.error;

public class InvalidDataException extends CardException {

    public InvalidDataException(String message) {
        super(message);
    }
}
