/*
 * Stand-in for the configuration service (a backend that cannot be reached from here), served on
 * loopback. GET confapi/configuration/{app_id}/{conf_type}/{version} answers 204 when the client's
 * version is the current one, else the signed configuration: conf_type 1 is the trust list (SHA-256
 * hashes of the gateway's certificate), conf_type 2 the app configuration. Each payload is signed
 * as JWS (ES256) with the stand-in's own P-256 key, whose public half is in
 * app.config.signing.ConfigSigningKey. The values are its settings.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class StandInConfigService {

    public static final String KEY_ID = "standin-config-1";

    private static final String SIGNING_KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgIP+hTaipkzFKyGQ+DAd7s4lVnHD+"
            + "jxoW2P9lfiWoIQ2hRANCAARbSblcBJxHvLQlb29TIMic42AqJUTl/3tBkJiu1bVLkxUWBeoa0Yvm8FHH64ShAmkUTyPrBrW+2AOHEwGswziR";

    private String configVersion = "1.0";
    private String requiredMinAppVersion = "2800";
    private String trustListVersion = "1.0";
    private final List<String> certificateHashes = new ArrayList<>();

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public void setRequiredMinAppVersion(String requiredMinAppVersion) {
        this.requiredMinAppVersion = requiredMinAppVersion;
    }

    public void setTrustListVersion(String trustListVersion) {
        this.trustListVersion = trustListVersion;
    }

    /**
     * @param hashes base64 SHA-256 hashes of the DER certificates to trust
     */
    public void setCertificateHashes(List<String> hashes) {
        certificateHashes.clear();
        certificateHashes.addAll(hashes);
    }

    void handle(HttpExchange exchange, String[] path) throws IOException {
        // confapi/configuration/{app_id}/{conf_type}/{version}
        if (path.length != 5 || !"GET".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 404, null);
            return;
        }
        String confType = path[3];
        String current = "1".equals(confType) ? trustListVersion : configVersion;
        if (current.equals(path[4])) {
            StandInServer.send(exchange, 204, null);
            return;
        }
        try {
            StandInServer.send(exchange, 200, configurations(payload(confType)));
        } catch (JSONException | GeneralSecurityException e) {
            StandInServer.send(exchange, 500, null);
        }
    }

    private JSONObject payload(String confType) throws JSONException {
        JSONObject payload = new JSONObject();
        if ("1".equals(confType)) {
            payload.put("version", trustListVersion);
            payload.put("certificates", new JSONArray(certificateHashes));
        } else {
            payload.put("Version", configVersion);
            payload.put("RequiredMinAppVersion", requiredMinAppVersion);
        }
        return payload;
    }

    /**
     * @return the body with the payload signed as JWS JSON serialization
     */
    protected String configurations(JSONObject payload) throws JSONException, GeneralSecurityException {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String protectedHeader = encoder.encodeToString(
                new JSONObject().put("alg", "ES256").put("kid", KEY_ID).toString().getBytes(StandardCharsets.UTF_8));
        String encodedPayload = encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        PrivateKey key = KeyFactory.getInstance("EC")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(SIGNING_KEY)));
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(key);
        signer.update((protectedHeader + "." + encodedPayload).getBytes(StandardCharsets.UTF_8));
        JSONObject signature = new JSONObject()
                .put("protected", protectedHeader)
                .put("header", new JSONObject().put("kid", KEY_ID))
                .put("signature", encoder.encodeToString(toRaw(signer.sign())));
        JSONObject config = new JSONObject()
                .put("payload", encodedPayload)
                .put("signatures", new JSONArray().put(signature));
        return new JSONObject().put("configurations", new JSONArray().put(config)).toString();
    }

    /** DER ECDSA signature to the JWS form r ‖ s, 32 bytes each. */
    private static byte[] toRaw(byte[] der) {
        int rLength = der[3];
        byte[] r = Arrays.copyOfRange(der, 4, 4 + rLength);
        byte[] s = Arrays.copyOfRange(der, 6 + rLength, 6 + rLength + der[5 + rLength]);
        byte[] raw = new byte[64];
        byte[] rBytes = new BigInteger(1, r).toByteArray();
        byte[] sBytes = new BigInteger(1, s).toByteArray();
        int rStart = Math.max(0, rBytes.length - 32);
        int sStart = Math.max(0, sBytes.length - 32);
        System.arraycopy(rBytes, rStart, raw, 32 - (rBytes.length - rStart), rBytes.length - rStart);
        System.arraycopy(sBytes, sStart, raw, 64 - (sBytes.length - sStart), sBytes.length - sStart);
        return raw;
    }
}
