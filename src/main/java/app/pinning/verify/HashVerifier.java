/*
 * Compares a certificate's bytes against an expected hash, throwing on mismatch.
 */
package app.pinning.verify;

import java.security.cert.CertificateException;

public interface HashVerifier {

    void verifyHash(byte[] certBytes, byte[] pinBytes) throws CertificateException;
}
