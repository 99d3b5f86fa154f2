package app.config.signing;

import com.zallador.wrapper.HexUtils;

/**
 * The trusted EC public keys that sign configurations, by their JWS key id. The production keys
 * are not in this tree: the one key here is the stand-in configuration service's (stubs/standin).
 */
public enum ConfigSigningKey {

    STANDIN_CONFIG("standin-config-1", "1.2.840.10045.3.1.7",
            "5b49b95c049c47bcb4256f6f5320c89ce3602a2544e5ff7b419098aed5b54b93",
            "151605ea1ad18be6f051c7eb84a10269144f23eb06b5bed803871301acc33891");

    private final String kid;
    private final String curveOid;
    private final String x;
    private final String y;

    ConfigSigningKey(String kid, String curveOid, String x, String y) {
        this.kid = kid;
        this.curveOid = curveOid;
        this.x = x;
        this.y = y;
    }

    /**
     * @return the key with the given key id, or null
     */
    public static ConfigSigningKey fromLookupName(String kid) {
        for (ConfigSigningKey key : values()) {
            if (key.kid.equals(kid)) {
                return key;
            }
        }
        return null;
    }

    public String getCurveOid() {
        return curveOid;
    }

    public byte[] getKeyXBytes() {
        return HexUtils.fromHex(x);
    }

    public byte[] getKeyYBytes() {
        return HexUtils.fromHex(y);
    }
}
