/*
 * Holds one expected certificate hash with the HashVerifier that checks a certificate's encoded
 * bytes against it. The hash is copied on the way in and on the way out, so the stored bytes can't
 * be changed by callers.
 */
package app.pinning;

import app.pinning.verify.HashVerifier;

import java.security.cert.Certificate;
import java.util.Arrays;

public class PinnedCertificate {
    private Certificate certificate;
    private HashVerifier verifier;
    private byte[] hash;

    private PinnedCertificate(final HashAlgorithm hashAlgorithm,
                              final byte[] hash,
                              final Certificate cert,
                              final HashVerifier verifier) {
        this.hash = Arrays.copyOf(hash, hash.length);
        this.certificate = cert;
        this.verifier = verifier;
    }

    public static PinnedCertificate of(final byte[] hash,
                                       final HashAlgorithm hashAlgorithm,
                                       final HashVerifier verifier) {
        // The certificate slot is passed as null here, so getCertificate returns null for objects
        // built this way.
        return new PinnedCertificate(hashAlgorithm, hash, null, verifier);
    }

    public HashVerifier getVerifier() {
        return verifier;
    }

    public byte[] getHash() {
        return Arrays.copyOf(hash, hash.length);
    }

    public Certificate getCertificate() {
        return certificate;
    }
}
