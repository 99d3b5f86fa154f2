package app.crypto.codec;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

/**
 * Hashes and RSA signatures of scripts and response frames.
 */
public class Crypto {

    /**
     * @return the SHA-256 digest that response frames carry
     */
    public static byte[] digest(byte[] data) {
        return sha256(data);
    }

    public static byte[] sha256(byte[] data) {
        return hash("SHA-256", data);
    }

    private static byte[] hash(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(algorithm + " is not available", e);
        }
    }

    /**
     * @param modulus  the modulus in hex
     * @param exponent the public exponent in hex
     * @return the RSA public key, or null when the values do not make one
     */
    public static PublicKey toPublicKey(String modulus, String exponent) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16)));
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Checks a SHA256withRSA signature.
     */
    public static boolean verifySignature(byte[] data, byte[] signature, PublicKey key) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public static void wipe(byte[] data) {
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
    }
}
