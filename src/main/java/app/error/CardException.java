package app.error;

/**
 * A failure while talking to the card.
 */
public class CardException extends Exception {

    public CardException(String message) {
        super(message);
    }
}
