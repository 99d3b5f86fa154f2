package app.pin;

/**
 * Callbacks used while a PIN is being verified
 */
public interface PinCallback {
    /**
     * Asks the user for the PIN
     * @param name - Name of the PIN
     */
    void onPinRequest(String name);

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
