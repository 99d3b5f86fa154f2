/*
 * Pairs a hostname and version with a pin string and the pinned certificates a PinParser built
 * from that string. Instances come only from create, which parses first, so pin text that fails to
 * parse yields no object. Equality and hashing use hostname, version and the raw pin text, not the
 * parsed list.
 */
package app.pinning;

import app.pinning.errors.InvalidPinException;
import app.pinning.parse.PinParser;

import java.util.List;

public class CertificatePin {
    private final String hostname;
    private final String version;
    private final String pin;
    private final List<PinnedCertificate> certificates;

    private CertificatePin(final String hostname,
                           final String version,
                           final List<PinnedCertificate> trustedCertificates,
                           final String pin) {
        this.hostname = hostname;
        this.version = version;
        this.pin = pin;
        this.certificates = trustedCertificates;
    }

    /**
     * The parser runs before construction, and an InvalidPinException it throws propagates with
     * nothing built.
     */
    public static CertificatePin create(final String hostname, final String version, final String pin,
                                        final PinParser parser) throws InvalidPinException {

        List<PinnedCertificate> certs = parser.parse(pin);
        return new CertificatePin(hostname, version, certs, pin);
    }

    public String getPin() {
        return this.pin;
    }

    public List<PinnedCertificate> getCertificates(){
        return certificates;
    }

    /**
     * Needs non-null hostname, version and pin, since these fields are dereferenced here and in
     * hashCode.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CertificatePin)) return false;

        CertificatePin that = (CertificatePin)other;

        if (!hostname.equals(that.hostname)) {
            return false;
        }

        if (!version.equals(that.version)) {
            return false;
        }

        return pin.equals(that.pin);
    }

    /**
     * Mixes the same three fields as equals with the usual multiply-by-31 step, so equal pins hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = hostname.hashCode();

        result = 31 * result + version.hashCode();
        result = 31 * result + pin.hashCode();
        return result;
    }

    public String getHostname() {
        return this.hostname;
    }
}
