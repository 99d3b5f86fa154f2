/*
 * Turns byte arrays into lowercase hex text, two characters per byte, and null into an empty
 * string.
 */
package app.pinning;

public class HexUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(final byte[] bytes) {

        if (bytes == null) {
            return "";
        }

        final char[] out = new char[bytes.length << 1];

        for (int j = 0; j < bytes.length; j++) {
            // Masking drops sign extension: byte 0xAB (-85) gives v = 171, then 171>>>4 = 10 picks
            // 'a' and 171&0x0F = 11 picks 'b'.
            final int v = bytes[j] & 0xFF;
            out[j << 1] = HEX_DIGITS[v >>> 4];
            out[(j << 1) + 1] = HEX_DIGITS[v & 0x0F];
        }

        return new String(out);
    }

}
