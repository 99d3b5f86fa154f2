package app.config.request;

/**
 * Types of configuration requests.
 */
public enum RequestType {

    GET_CONFIGURATIONS,

    GET_CONFIGURATION,

    GET_LAST_CONFIGURATION,

    PROBE;

}
