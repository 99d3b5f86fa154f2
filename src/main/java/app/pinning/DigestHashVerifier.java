/*
 * Checks that the digest of certificate bytes, under an algorithm named at construction, equals an
 * expected pin hash, and reports both hashes in hex when they differ.
 */
package app.pinning;

import app.pinning.verify.HashVerifier;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;

public class DigestHashVerifier implements HashVerifier {

    private String algorithmName;
    private MessageDigest digest;

    public DigestHashVerifier(final String algorithmName) throws NoSuchAlgorithmException {
        this.algorithmName = algorithmName;
        // getInstance throws NoSuchAlgorithmException for an unknown name, so a constructed
        // verifier holds a working digest.
        this.digest = MessageDigest.getInstance(algorithmName);
    }

    @Override
    public void verifyHash(final byte[] certBytes, final byte[] pinBytes) throws CertificateException {
        // digest() hashes the whole array and resets the instance, so each call starts fresh.
        final byte[] actualHash = digest.digest(certBytes);

        if (!Arrays.equals(pinBytes, actualHash)) {
            throw new CertificateException(
                    String.format("Certificate hashes (%s) don't match. Expected/actual: %S/%s.",
                            algorithmName, HexUtils.toHex(pinBytes), HexUtils.toHex(actualHash)));
        }
    }
}
