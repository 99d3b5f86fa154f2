package ble.gatt;

/**
 * Hex text of byte data for log lines.
 */
public final class HexDump {

    private HexDump() {
    }

    /**
     * Returns the first {@code length} bytes of data as space-separated hex pairs; a length
     * beyond the data is cut to the data's own.
     */
    public static String dump(byte[] data, int length) {
        if (data == null) {
            return "";
        }
        int count = Math.min(Math.max(length, 0), data.length);
        StringBuilder text = new StringBuilder(count * 3);
        for (int index = 0; index < count; index++) {
            text.append(String.format("%02X ", data[index]));
        }
        return text.toString();
    }
}
