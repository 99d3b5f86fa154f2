/*
 * Base for parsed payloads, tagging each with the ResponseType set by its parser.
 */
package app.config.response;

public abstract class BaseResponse {

    protected ResponseType type;

    public enum ResponseType {
        CONFIGURATION, CERTIFICATES
    }

}
