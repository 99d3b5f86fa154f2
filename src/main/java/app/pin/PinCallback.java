package app.pin;

/**
 * Callbacks used while a PIN is being verified
 */
public interface PinCallback {
    /**
     * Shows a message
     * @param message - Message text
     */
    void showMessage(String message);

    /**
     * Shows how many attempts for the given {@code name} are left
     * @param name - Name of the artifact
     * @param count - Number of attempts left
     */
    void showAttempts(String name, int count);

    /**
     * Callback for end of PIN processing
     */
    void onFinished();
}
