/*
 * Parses a JSON object with a "configurations" array into SignedConfigurations. Each element is
 * parsed with SignedConfig.ConfigParser, and at least one of its signatures must verify against a
 * known EC public key. The signed bytes are the signature's "protected" string joined by "." to
 * the element's "payload" string. A missing field, an element with no verifying signature, or a
 * JSON or crypto error ends in ConfigException, so a returned object has every configuration
 * checked.
 */
package app.config.request;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import app.config.signing.ConfigSigningKey;
import app.config.signing.EcSignatureVerifier;
import app.config.signing.error.ConfigException;
import app.config.signing.label.Labeled;
import app.config.signing.model.SignedResponse;
import app.config.signing.payload.SignedConfig;
import app.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class SignedConfigurations extends SignedResponse {

    private static final String TAG = SignedConfigurations.class.getSimpleName();

    static {
        // Inserting at position 1 gives BouncyCastle the highest priority, so provider lookups
        // that name no provider find its implementations first.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    private SignedConfigurations() {
        super();
    }

    public static class SignedConfigurationsParser {

        public static SignedConfigurations create() {
            return new SignedConfigurations();
        }

        /**
         * Verify signature on:
         * {@code extracted(protected) + "." + extracted(payload)}
         * with used public key.
         *
         * @param json        config array data including signature
         * @param configIndex json index of configuration
         * @return true if signature is valid; e.g valid={@link EcSignatureVerifier#verifySignature(byte[], byte[], ECPublicKey)}
         * @throws NoSuchAlgorithmException
         * @throws InvalidKeySpecException
         * @throws InvalidKeyException
         * @throws JSONException
         * @throws SignatureException
         */
        private static boolean verifySignature(JSONArray json, int configIndex) throws
                NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, JSONException, SignatureException {
            // configIndex must be inside the array, and the element must carry a "signatures"
            // array; otherwise getJSONObject or getJSONArray throws JSONException.
            JSONObject configObj = json.getJSONObject(configIndex);
            JSONArray array = configObj.getJSONArray("signatures");

            // Signatures are tried in order, and the first one that verifies ends the loop with
            // true.
            for (int i = 0; i < array.length(); i++) {
                JSONObject configSign = array.getJSONObject(i);

                // get kid from header
                String kid = configSign.getJSONObject("header").optString("kid", "");

                // Only unknown keys and key or algorithm lookup failures are skipped.
                // InvalidKeyException, SignatureException and JSONException leave the method and
                // abort the whole parse.
                try {
                    // An unknown kid becomes NoSuchProviderException, so it is logged and skipped
                    // like the other lookup failures below.
                    ConfigSigningKey key = ConfigSigningKey.fromLookupName(kid);
                    if (key == null) {
                        throw new NoSuchProviderException("Unknown KID.");
                    }
                    ECPublicKey publicKey = EcSignatureVerifier.createPublicKey(key.getCurveOid(),
                            key.getKeyXBytes(), key.getKeyYBytes());

                    byte[] signature = EcSignatureVerifier.decodeBase64(configSign.getString("signature"));

                    // Each signature pairs its own protected header with the configuration's
                    // shared payload: protected "abc" and payload "xyz" give the UTF-8 bytes of
                    // "abc.xyz".
                    String protectedAndPayload = configSign.getString("protected") + "." + configObj.getString("payload");
                    byte[] signingInputData = protectedAndPayload.getBytes(Charset.forName("UTF-8"));

                    if (EcSignatureVerifier.verifySignature(signature, signingInputData, publicKey)) {
                        return true;
                    }

                } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidKeySpecException e) {
                    Logger.logWarning(TAG, e.getMessage());
                    Logger.logException(e, false);
                    // continue with the next signature
                }
            }

            // Reached when the array is empty or no signature verified.
            return false;
        }

        /****************************************************************************** BEGIN PARSE */
        public static SignedConfigurations parse(JSONObject json) throws ConfigException {
            if (json == null) {
                throw new ConfigException("Passed JSON is null.");
            }

            // ConfigurationsField has one constant, so this only checks for the lowercase key
            // "configurations".
            for (ConfigurationsField field : ConfigurationsField.values()) {
                if (!json.has(field.name().toLowerCase())) {
                    throw new ConfigException(json, String.format("Field %s is missing in JSON.", field.name()));
                }
            }

            SignedConfigurations result = new SignedConfigurations();

            try {
                JSONArray array = json.getJSONArray(ConfigurationsField.CONFIGURATIONS.label());

                result.configurations = new ArrayList<>(array.length());

                // A configuration is added before its signatures are checked. A failed check
                // throws, so the partly filled result is never returned.
                for (int i = 0; i < array.length(); i++) {
                    SignedConfig signedConfig = SignedConfig.ConfigParser.parse(array.getJSONObject(i));
                    result.configurations.add(signedConfig);

                    // verify the signature of each configuration
                    boolean signatureVerified = verifySignature(array, i);
                    if (!signatureVerified) {
                        Logger.logWarning(TAG, "Configurations signature is not valid.");
                        throw new ConfigException("Signature is not valid.");
                    }
                }

            } catch (JSONException | NoSuchAlgorithmException e) {
                // Both catch blocks throw the same message. This one logs through Logger, and the
                // next prints the stack trace.
                Logger.logException(e, false);
                throw new ConfigException("Configurations could not be verified.");
            } catch (InvalidKeySpecException | InvalidKeyException | SignatureException e) {
                e.printStackTrace();
                throw new ConfigException("Configurations could not be verified.");
            }

            return result;
        }

        /**
         * The label is the lowercased constant name, which gives "configurations".
         */
        enum ConfigurationsField implements Labeled {
            CONFIGURATIONS;

            @Override
            public final String label() {
                return name().toLowerCase();
            }
        }
    }
}
