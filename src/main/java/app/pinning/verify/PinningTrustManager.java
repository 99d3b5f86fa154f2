/*
 * Accepts a server chain only if every certificate in it is within its validity dates and at least
 * one certificate's encoded bytes hash to a pinned value. Pins are checked against the chain as a
 * whole, with no regard to hostname. Client checks and the accepted issuer list go to the wrapped
 * trust manager.
 */
package app.pinning.verify;

import app.pinning.CertificatePin;
import app.pinning.PinnedCertificate;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.net.ssl.X509TrustManager;

public class PinningTrustManager implements X509TrustManager {

    private final X509TrustManager delegate;
    private final List<CertificatePin> pins;

    public PinningTrustManager(final List<CertificatePin> pins, final X509TrustManager delegate) {
        this.delegate = delegate;
        this.pins = pins;
    }

    private void verifyPins(final List<CertificatePin> pins, final X509Certificate[] certificates)
            throws CertificateException {
        boolean anyVerified = false;
        // Every pin is tried against every certificate with no early exit; one match anywhere is
        // enough, and an empty pin list or pins with no certificates end in the exception below.
        for (CertificatePin pin : pins) {
            for (PinnedCertificate pinnedCertificate : pin.getCertificates()) {

                for (X509Certificate certificate : certificates) {
                    HashVerifier verifier = pinnedCertificate.getVerifier();
                    // getEncoded sits outside the try, so a certificate that can't be encoded
                    // aborts the whole check instead of being skipped.
                    byte[] certEncoded = certificate.getEncoded();
                    try {
                        verifier.verifyHash(certEncoded, pinnedCertificate.getHash());
                        anyVerified = true;
                    } catch (CertificateException e) {
                        // not this certificate: try the next
                    }
                }
            }
        }
        // No certificate matched a pin, so the chain is refused
        if (!anyVerified) {
            throw new CertificateException("No pinned certificates to verify");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
            throws CertificateException {
        this.delegate.checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        /*
         * Step 1:
         * Check Certificate Validity
         */
        checkCertificateValidity(x509Certificates);

        // Validity runs first, so an expired or not-yet-valid certificate throws before any pin is
        // compared.
        verifyPins(pins, x509Certificates);

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.delegate.getAcceptedIssuers();
    }

    private static void checkCertificateValidity(final X509Certificate[] certs) throws
            CertificateNotYetValidException, CertificateExpiredException {
        for (X509Certificate cert : certs) {
            cert.checkValidity(new Date());
        }
    }
}
