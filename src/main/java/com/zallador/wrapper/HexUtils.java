/*
 * Converts between byte arrays and uppercase hexadecimal text, and joins two arrays.
 */
package com.zallador.wrapper;

/**
 * Hexadecimal text and byte-array helpers.
 */
public class HexUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] bytes) {
        // A null array gives an empty string, and an empty array does too.
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends negative bytes, so the mask is needed. For example, 0xAF
            // shifted gives 0xFFFFFFFA, masked gives 10, which is 'A'; the low part 0x0F is 'F'.
            out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * @param hex digits in upper or lower case, two for each byte
     */
    public static byte[] fromHex(String hex) {
        // An empty string passes this check and gives an empty array.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit returns -1 for anything that is not a base-16 digit, and the check
            // below rejects that.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex digit at " + i * 2 + ": " + hex);
            }
            // For "7f" this gives 7 << 4 | 15 = 127.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    public static byte[] concat(byte[] first, byte[] second) {
        // Neither array may be null; the result holds the first array's bytes, then the second's.
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
