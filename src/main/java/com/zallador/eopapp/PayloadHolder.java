/*
 * Holds one fixed byte payload, converted once from hex when the class loads and shared by every
 * caller.
 */
package com.zallador.eopapp;

import com.zallador.wrapper.HexUtils;

public class PayloadHolder {

    private static final byte[] payload = HexUtils.fromHex("0000000000a04100000141000000270000000f00a4040009d203100100010002020000000000069000410100030200000004410000024100000241000000270000000f00a4040009d2031001000100020100000000000690004101000302000000044500000241010003410000001d0000000580ca03010c010000000690004500000102000000044500000245000001450000000400000000450000024500000004ffffffff");

    /**
     * Returns the same array each time, so a caller that writes into it changes it for all later
     * callers.
     */
    public static byte[] getPayload() {
        return payload;
    }
}
