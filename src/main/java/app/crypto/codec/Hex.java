package app.crypto.codec;

import com.zallador.wrapper.HexUtils;

import java.util.Arrays;

/**
 * Byte helpers of the script code; hex text and concatenation are HexUtils'.
 */
public class Hex {

    public static String toHex(byte[] bytes) {
        return HexUtils.toHex(bytes);
    }

    public static byte[] concat(byte[] first, byte[] second) {
        return HexUtils.concat(first, second);
    }

    /**
     * @return the status word at the end of a response
     */
    public static byte[] lastTwoBytes(byte[] data) {
        return Arrays.copyOfRange(data, data.length - 2, data.length);
    }

    /**
     * @param bit 0 for the least significant bit
     */
    public static boolean testBit(byte value, int bit) {
        return (value & (1 << bit)) != 0;
    }
}
