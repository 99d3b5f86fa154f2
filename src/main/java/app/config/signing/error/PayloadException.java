package app.config.signing.error;

import org.json.JSONObject;

/**
 * A configuration payload that lacks a required field.
 */
public class PayloadException extends ConfigException {

    public PayloadException(JSONObject json, String message) {
        super(json, message);
    }
}
