/*
 * Rebuilds an EC public key from a named curve and raw affine coordinates, decodes base64url text,
 * and checks ECDSA signatures over SHA-256. A JWS signature arrives as the fixed-length
 * concatenation r‖s, while the Java Signature API expects a DER SEQUENCE of two INTEGERs, so
 * verifySignature reformats it through toDer before verifying. Every method is static and no state
 * is kept between calls.
 */
package app.config.signing;

import android.util.Base64;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

/**
 * Checks the JWS ECDSA (SHA-256) signatures of configurations.
 */
public class EcSignatureVerifier {

    public static ECPublicKey createPublicKey(String curveOid, byte[] x, byte[] y)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        try {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec(curveOid));
            ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
            // Signum 1 reads the coordinates as unsigned, so a first byte of 0x80 or more does not
            // make them negative.
            ECPoint point = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
            return (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, spec));
        } catch (InvalidParameterSpecException e) {
            throw new InvalidKeySpecException("Unknown curve " + curveOid, e);
        }
    }

    /**
     * @param text base64url, with or without padding
     */
    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * @param signature the JWS form: r and s, each as long as the curve's order
     */
    public static boolean verifySignature(byte[] signature, byte[] signedData, ECPublicKey key)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        verifier.update(signedData);
        return verifier.verify(toDer(signature));
    }

    private static byte[] toDer(byte[] signature) {
        int half = signature.length / 2;
        // toByteArray drops leading zero bytes and prepends 0x00 when the top bit is set, as a DER
        // INTEGER needs; a 32-byte r starting with 0x9A becomes 33 bytes.
        byte[] r = new BigInteger(1, Arrays.copyOfRange(signature, 0, half)).toByteArray();
        byte[] s = new BigInteger(1, Arrays.copyOfRange(signature, half, signature.length)).toByteArray();
        byte[] der = new byte[6 + r.length + s.length];
        der[0] = 0x30;
        // Lengths are written in one byte: on a 256-bit curve r and s take at most 33 bytes each,
        // so the content is at most 4 + 33 + 33 = 70.
        der[1] = (byte) (4 + r.length + s.length);
        der[2] = 0x02;
        der[3] = (byte) r.length;
        System.arraycopy(r, 0, der, 4, r.length);
        der[4 + r.length] = 0x02;
        der[5 + r.length] = (byte) s.length;
        System.arraycopy(s, 0, der, 6 + r.length, s.length);
        return der;
    }
}
