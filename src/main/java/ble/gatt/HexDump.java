package ble.gatt;

import com.zallador.wrapper.HexUtils;

import java.util.Arrays;

/**
 * Hex text of byte data for log lines.
 */
public final class HexDump {

    private HexDump() {
    }

    /**
     * Returns the first {@code length} bytes of data in hex; a length beyond the data is cut to
     * the data's own.
     */
    public static String dump(byte[] data, int length) {
        if (data == null) {
            return "";
        }
        return HexUtils.toHex(Arrays.copyOf(data, Math.min(Math.max(length, 0), data.length)));
    }
}
