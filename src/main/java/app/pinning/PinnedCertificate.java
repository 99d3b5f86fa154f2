package app.pinning;

import app.pinning.verify.HashVerifier;

import java.security.cert.Certificate;
import java.util.Arrays;

public class PinnedCertificate {
    private Certificate certificate;
    private HashVerifier verifier;

    private PinnedCertificate(final HashAlgorithm hashAlgorithm,
                              final byte[] hash,
                              final Certificate cert,
                              final HashVerifier verifier) {
        // The copy of the hash is not kept
        Arrays.copyOf(hash, hash.length);
        this.certificate = cert;
        this.verifier = verifier;
    }

    public static PinnedCertificate of(final byte[] hash,
                                       final HashAlgorithm hashAlgorithm,
                                       final HashVerifier verifier) {
        return new PinnedCertificate(hashAlgorithm, hash, null, verifier);
    }

    public HashVerifier getVerifier() {
        return verifier;
    }

    public Certificate getCertificate() {
        return certificate;
    }
}
