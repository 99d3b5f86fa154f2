package app.tlv;

import java.util.List;

/**
 * The top-level data objects of a BER-TLV run.
 */
public class TlvMap {

    private final List<TlvObject> objects;

    TlvMap(List<TlvObject> objects) {
        this.objects = objects;
    }

    /**
     * @param tagHex the tag in hex, in either case
     * @return the first object with that tag, or null
     */
    public TlvObject findByTag(String tagHex) {
        for (TlvObject object : objects) {
            if (object.getTagHex().equalsIgnoreCase(tagHex)) {
                return object;
            }
        }
        return null;
    }
}
