package app.config.signing.model;

/**
 * HTTP method of a configuration request.
 */
public enum HttpMethod {
    GET
}
