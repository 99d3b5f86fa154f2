/*
 * Turns a pin string into the pinned certificates it describes, or rejects it.
 */
package app.pinning.parse;

import app.pinning.PinnedCertificate;
import app.pinning.errors.InvalidPinException;

import java.util.List;

public interface PinParser {
    List<PinnedCertificate> parse(final String pin) throws InvalidPinException;
}
