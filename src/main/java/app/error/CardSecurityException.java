/*
 * Marks a card failure that is about security, not transport or data.
 */
package app.error;

public class CardSecurityException extends CardException {

    public CardSecurityException(String message) {
        super(message);
    }
}
