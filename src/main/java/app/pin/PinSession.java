package app.pin;

/**
 * Holds the listener that receives the result of the PIN input
 */
class PinSession {
    private static ResultListener listener;


    private PinSession() {

    }

    static PinSession init(ResultListener resultListener) {
        PinSession.listener = resultListener;
        return new PinSession();
    }

    /**
     * Checks whether a listener has been set
     * @return True if a listener is present
     */
    public static boolean hasInstance(){
        return (listener != null);
    }

    /**
     * Getter for the listener {@link ResultListener}
     * @return Listener for the session
     */
    public static ResultListener getInstance() {
        return listener;
    }
}
