package app.config.signing.error;

import app.config.signing.error.base.SdkException;

import org.json.JSONObject;

/**
 * A configuration that cannot be read or verified.
 */
public class ConfigException extends SdkException {

    public ConfigException(String message) {
        super(message, null);
    }

    public ConfigException(JSONObject json, String message) {
        super(message + " JSON: " + json, null);
    }
}
