package app.config.signing.error.base;

/**
 * A failure of a configuration request, with the URL it went to.
 */
public class SdkException extends Exception {

    private final String url;

    public SdkException(String message, String url) {
        super(message);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
