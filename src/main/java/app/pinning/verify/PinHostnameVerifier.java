/*
 * Accepts a TLS session's hostname only when two checks pass: the leaf certificate must name that
 * host, and the host must match the hostname pattern of at least one configured CertificatePin.
 * Names come from the subject's CN parts and the DNS entries of the subject alternative names,
 * compared with one-label wildcard support. Missing, non-X.509 or unreadable peer certificates
 * lead to rejection.
 */
package app.pinning.verify;

import app.pinning.CertificatePin;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class PinHostnameVerifier implements HostnameVerifier {

    private List<CertificatePin> pins;

    public PinHostnameVerifier(final List<CertificatePin> pins) {
        this.pins = pins;
    }

    @Override
    public boolean verify(final String hostname, final SSLSession session) {

        List<String> certHosts = new ArrayList<String>();

        try {
            Certificate[] peerCertificates = session.getPeerCertificates();
            if (peerCertificates == null || peerCertificates.length == 0
                    || !(peerCertificates[0] instanceof X509Certificate)) {
                return false;
            }

            X509Certificate cert = (X509Certificate) peerCertificates[0];
            for (String h : cert.getSubjectDN().getName().split(",")) {
                String part = h.trim();
                if (part.startsWith("CN=")) {
                    certHosts.add(part.substring(3).trim());
                }
            }

            Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
            if (altNames != null) {
                for (List<?> entry : altNames) {
                    // Entry type 2 is dNSName in the X.509 alternative name list; other kinds,
                    // such as IP addresses, are ignored.
                    if (entry != null && entry.size() >= 2
                            && Integer.valueOf(2).equals(entry.get(0))
                            && entry.get(1) instanceof String) {
                        certHosts.add((String) entry.get(1));
                    }
                }
            }

        } catch (SSLPeerUnverifiedException e) {
            return false;
        } catch (CertificateParsingException e) {
            return false;
        }

        boolean certificateMatches = false;
        for (String certHost : certHosts) {
            if (matchesCertificateName(hostname, certHost)) {
                certificateMatches = true;
                break;
            }
        }
        if (!certificateMatches) {
            return false;
        }
        for (CertificatePin p : pins) {

            // Replace * with .* for regex matching
            String hostnameRegex = p.getHostname().replaceAll("\\.", "\\\\.")
                    .replaceAll("\\*", "\\.*");

            // Dots are escaped and each * becomes .*, so "*.example.com" turns into
            // .*\.example\.com; matches needs the whole string, so "api.example.com" passes and
            // "example.org" does not.
            if (hostname.matches(hostnameRegex)) {
                return true;
            }
        }

        return false;
    }

    private static boolean matchesCertificateName(final String hostname, final String certName) {
        if (hostname == null || certName == null) {
            return false;
        }
        String host = hostname.toLowerCase(Locale.ROOT);
        String name = certName.toLowerCase(Locale.ROOT);
        // A wildcard covers exactly one label: for "*.example.com" the suffix is ".example.com"
        // (12 chars), so "api.example.com" passes since its first dot sits at 15-12=3,
        // "a.b.example.com" fails with its first dot at 1, and "example.com" fails the length
        // test.
        if (name.startsWith("*.")) {
            String suffix = name.substring(1);
            return host.length() > suffix.length() && host.endsWith(suffix)
                    && host.indexOf('.') == host.length() - suffix.length();
        }
        return host.equals(name);
    }
}
