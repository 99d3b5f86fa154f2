package app.config.signing.model;

/**
 * Base of a decoded configuration payload.
 */
public class Message2 {
}
