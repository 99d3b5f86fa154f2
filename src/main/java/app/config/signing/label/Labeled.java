package app.config.signing.label;

/**
 * A field with its name in JSON.
 */
public interface Labeled {

    String label();
}
