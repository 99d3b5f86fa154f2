package app.config.signing.error.base;

/**
 * A failure of a configuration request, with the URL it went to.
 */
public class SdkException extends Exception {

    public SdkException(String message, String url) {
        super(url == null ? message : message + " (" + url + ")");
    }
}
