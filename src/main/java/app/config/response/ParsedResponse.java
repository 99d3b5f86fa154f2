/*
 * Decodes a UTF-8 message as JSON, reads its version, and wraps either a CertificatesResponse or a
 * ConfigurationResponse. Both the wrapper and the inner response are tagged with the matching
 * type. The choice depends on structure alone: an object with both "certificates" and "version"
 * keys is treated as certificates, and anything else as configuration. JSON syntax errors are
 * logged and give null. findVersion and the certificates parser report their problems with
 * PayloadException.
 */
package app.config.response;

import java.nio.charset.Charset;

import app.config.signing.base.BaseParser;
import app.config.signing.label.Labeled;
import app.config.signing.error.PayloadException;
import app.config.signing.model.Message2;
import app.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class ParsedResponse<T extends BaseResponse> extends Message2 {

    private static final String TAG = ParsedResponse.class.getSimpleName();

    private T response;

    private String version;

    protected BaseResponse.ResponseType type;

    public BaseResponse.ResponseType getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    private ParsedResponse(String version) {
        this.version = version;
    }

    public T getResponse() {
        return response;
    }

    public static class ResponseParser extends BaseParser {

        /***************************************************************************** BEGIN METHODS */
        public static ParsedResponse parse(byte[] msg) throws PayloadException {

            String jsonString = new String(msg, Charset.forName("UTF-8"));

            try {
                JSONObject configObj = new JSONObject(jsonString);
                Logger.logDebug(ParsedResponse.TAG, configObj.toString());

                String version = findVersion(configObj);

                ParsedResponse parsedConfig = null;

                // With {"certificates":["a"],"version":"3"}, both labels are present, so the
                // result is CERTIFICATES. With {"Version":"3","certificates":["a"]} it is
                // CONFIGURATION, because the certificate check needs lowercase "version".
                BaseResponse.ResponseType type = hasAllFields(configObj, CertificatesResponse.CertificatesParser.CertificateField.values()) ?
                        BaseResponse.ResponseType.CERTIFICATES : BaseResponse.ResponseType.CONFIGURATION;

                switch (type) {
                    case CONFIGURATION:
                        parsedConfig = new ParsedResponse(version);
                        parsedConfig.response = new ConfigurationResponse(configObj);
                        // The raw ParsedResponse type allows this field access. The type is set on
                        // both the inner response and the wrapper so either one can be queried.
                        parsedConfig.response.type = BaseResponse.ResponseType.CONFIGURATION;
                        parsedConfig.type = BaseResponse.ResponseType.CONFIGURATION;
                        break;

                    case CERTIFICATES:
                        parsedConfig = new ParsedResponse(version);
                        parsedConfig.response = CertificatesResponse.CertificatesParser.parse(configObj);
                        parsedConfig.response.type = BaseResponse.ResponseType.CERTIFICATES;
                        parsedConfig.type = BaseResponse.ResponseType.CERTIFICATES;
                        break;
                }

                return parsedConfig;

            } catch (JSONException e) {
                Logger.logException(e, false);
            }

            // Reached only when JSON parsing threw a JSONException.
            return null;
        }

        /**
         * An empty fields array gives true.
         */
        private static boolean hasAllFields(JSONObject json, Labeled[] fields) {
            for (Labeled field : fields) {
                if (!json.has(field.label())) {
                    return false;
                }
            }
            return true;
        }

        private static String findVersion(JSONObject json) throws PayloadException {
            try {
                // Labels are tried in enum order, so "Version" is used over "version" when both
                // keys exist.
                for (Labeled versionLabel : ResponseField.values()) {
                    if (json.has(versionLabel.label())) {
                        return json.getString(versionLabel.label());
                    }
                }

            } catch (JSONException e) {
                Logger.logException(e, false);
            }
            // Also reached when a version key exists but getString failed. The message names
            // "Version" in either case.
            throw new PayloadException(json, String.format("Field %s is missing in JSON.", ResponseField.VERSION.label()));
        }

        /********************************************************************************** BEGIN ENUM */
        enum ResponseField implements Labeled {
            /**
             * The two labels differ only in case, so both spellings of the version key are
             * accepted.
             */
            VERSION("Version"), VERSION_2("version");

            private String version;

            ResponseField(String version) {
                this.version = version;
            }

            @Override
            public final String label() {
                return version;
            }
        }
    }
}
