/*
 * Reads a pin given as a JSON array of Base64 strings and turns each entry into a SHA-256 tagged
 * PinnedCertificate. Each call builds one digest verifier, stores it in the field and shares it
 * across every certificate it returns. Null, empty or malformed input becomes an
 * InvalidPinException.
 */
package app.pinning.parse;

import app.pinning.DigestHashVerifier;
import app.pinning.HashAlgorithm;
import app.pinning.PinnedCertificate;
import app.pinning.errors.InvalidPinException;
import app.pinning.verify.HashVerifier;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.spongycastle.util.encoders.Base64;

public class JsonPinParser implements PinParser {

    private HashVerifier hashVerifier;
    @Override
    public List<PinnedCertificate> parse(String pin) throws InvalidPinException {
        if (pin == null || pin.isEmpty()) {
            throw new InvalidPinException(String.format("Invalid input: [%s]", pin));
        }

        try {
            hashVerifier = new DigestHashVerifier("SHA256");
        } catch (NoSuchAlgorithmException ex) {
            throw new InvalidPinException("Invalid hash algorithm: SHA256");
        }

        try {
            // Example: the text ["AAEC"] gives one certificate whose hash bytes are 00 01 02,
            // while [] gives an empty list without error.
            JSONArray pinArray = new JSONArray(pin);
            List<PinnedCertificate> accumulator = new ArrayList<>(pinArray.length());

            for (int i = 0; i < pinArray.length(); i++) {
                byte[] hash = Base64.decode(pinArray.getString(i));
                PinnedCertificate pinnedCertificate =
                        PinnedCertificate.of(hash, HashAlgorithm.SHA_256, hashVerifier);
                accumulator.add(pinnedCertificate);
            }

            return accumulator;
        } catch (JSONException e) {
            throw new InvalidPinException("Invalid JSON: " + pin);
        }
    }
}
