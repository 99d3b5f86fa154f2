/*
 * Marks a card failure in the exchange with the card itself.
 */
package app.error;

public class CommunicationException extends CardException {

    public CommunicationException(String message) {
        super(message);
    }
}
