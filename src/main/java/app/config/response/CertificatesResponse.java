/*
 * Turns a certificates payload into a CertificatesResponse. The payload needs a "certificates"
 * array and a "version" string. Each array entry is kept in certificateNames. The whole array,
 * written back to JSON text, becomes one CertificatePin for the host from ServerUrl.host, built
 * with a JsonPinParser. JSON errors and invalid pins become PayloadException.
 */
package app.config.response;

import java.util.ArrayList;
import java.util.List;

import app.config.signing.base.BaseParser;
import app.config.signing.error.PayloadException;
import app.config.signing.label.Labeled;
import app.logging.Logger;
import app.pinning.CertificatePin;
import app.pinning.errors.InvalidPinException;
import app.pinning.parse.JsonPinParser;
import app.pinning.parse.PinParser;

import com.zallador.eopapp.preferences.ServerUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificatesResponse extends BaseResponse {

    private List<CertificatePin> certificates;

    private List<String> certificateNames;

    private CertificatesResponse() {
        // Only the names list is created here, so parse can add to it directly. certificates stays
        // null until parse sets it.
        this.certificateNames = new ArrayList<>();
    }

    public List<CertificatePin> getCertificates() {
        return certificates;
    }

    /************************************************************************************** PARSER */
    static final class CertificatesParser extends BaseParser {

        static CertificatesResponse parse(JSONObject json) throws PayloadException {
            CertificatesResponse result = new CertificatesResponse();
            PinParser parser = new JsonPinParser();

            try {


                List<CertificatePin> pins;
                JSONArray array = json.getJSONArray(CertificateField.CERTIFICATES.label());
                // Sized for the array, though this method adds only one pin.
                pins = new ArrayList<>(array.length());

                for (int i = 0; i < array.length(); i++) {
                    // Names are collected before the pin is built. If pin creation throws, the
                    // whole result is discarded.
                    result.certificateNames.add(array.getString(i));
                }
                // One pin holds the whole list of hashes, for the gateway's host
                pins.add(CertificatePin.create(ServerUrl.host("https://auth.example"),
                        json.getString(CertificateField.VERSION.label()),
                        array.toString(),
                        parser));

                result.certificates = pins;

            } catch (JSONException | InvalidPinException e) {
                Logger.logException(e, false);
                throw new PayloadException(json, "Certificates are not valid: " + e.getMessage());
            }
            // The type is set only after a successful parse, and ParsedResponse sets it again
            // after this returns.
            result.type = BaseResponse.ResponseType.CERTIFICATES;
            return result;
        }

        enum CertificateField implements Labeled {
            CERTIFICATES, VERSION;

            @Override
            public final String label() {
                return name().toLowerCase();
            }
        }
    }
}
