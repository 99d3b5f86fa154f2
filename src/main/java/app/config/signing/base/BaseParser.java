package app.config.signing.base;

/**
 * Base of the configuration parsers.
 */
public class BaseParser {
}
