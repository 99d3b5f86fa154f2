/*
 * Wraps the decoded payload of one signed configuration, built only through ConfigParser since the
 * constructor is private. The parser reads the JSON field "payload", decodes it as base64url and
 * hands the bytes to ResponseParser.
 */
package app.config.signing.payload;

import app.config.response.ParsedResponse;
import app.config.signing.error.ConfigException;
import app.config.signing.EcSignatureVerifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One signed configuration with its decoded payload.
 */
public class SignedConfig {

    private final ParsedResponse payload;

    private SignedConfig(ParsedResponse payload) {
        this.payload = payload;
    }

    public ParsedResponse getPayload() {
        return payload;
    }

    public static class ConfigParser {

        /**
         * Decodes the base64url payload of a configuration and parses it.
         */
        public static SignedConfig parse(JSONObject config) throws ConfigException, JSONException {
            ParsedResponse payload = ParsedResponse.ResponseParser.parse(
                    EcSignatureVerifier.decodeBase64(config.getString("payload")));
            // A null from ResponseParser becomes a ConfigException carrying the whole
            // configuration JSON; a missing "payload" field throws JSONException before this
            // point.
            if (payload == null) {
                throw new ConfigException(config, "Payload is not valid JSON.");
            }
            return new SignedConfig(payload);
        }
    }
}
