/*
 * Offers the way to build a TLV object from outside this package, since TlvObject's constructor is
 * package-private; either factory gives the same single-object root.
 */
package app.tlv;

import com.zallador.wrapper.HexUtils;

/**
 * Builds a BER-TLV data object.
 */
public class TlvBuilder {

    private final TlvObject root;

    private TlvBuilder(byte[] tag, byte[] value) {
        root = new TlvObject(tag, value);
    }

    /**
     * Both strings are turned into bytes by HexUtils before the object copies them.
     */
    public static TlvBuilder fromHex(String tagHex, String valueHex) {
        return new TlvBuilder(HexUtils.fromHex(tagHex), HexUtils.fromHex(valueHex));
    }

    public static TlvBuilder fromBytes(byte[] tag, byte[] value) {
        return new TlvBuilder(tag, value);
    }

    public TlvObject getRoot() {
        return root;
    }
}
