package com.zallador.eopsdk.plugins;

import app.nfc.apdu.StaticKeys;

class KeyStore implements StaticKeys {
    @Override
    public byte[] getStaticEncKey() {
        return getKMac(11248);
    }

    /**
     * Method for obtaining sensitive key.
     * @param seed Seed for creation of key
     * @return Enc. key
     */
    public native byte[] getKEnc(int seed);

    @Override
    public byte[] getStaticMacKey() {
        return getKEnc(28928);
    }

    /**
     * Method for obtaining sensitive key
     * @param seed Seed for creation of key.
     * @return Mac. key
     */
    public native byte[] getKMac(int seed);

    static {
        System.loadLibrary("speProvider");
    }
}
