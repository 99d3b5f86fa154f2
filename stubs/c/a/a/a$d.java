/*
 * Stand-in for the Feitian Bluetooth reader SDK's session (not available), under the name the
 * app calls. It runs over the app's framed GATT link (app.bluetooth.link.BluetoothLink): each call
 * sends one CCID-style command frame (10-byte header, payload length in bytes 1 to 4) and reads the
 * reader's answer frame. The link itself passes the reader's card-slot messages to the app's
 * handler (what 0xE001, arg1 1 inserted / 3 removed).
 */
package c.a.a;

import android.content.Context;
import android.os.Handler;

import app.bluetooth.link.BluetoothLink;

import java.util.Arrays;

public class a$d {

    private static final int CARD_ACTION = 0xE001;
    private static final int BUFFER_NOT_ENOUGH = 0xF002;
    private static final byte POWER_ON = 0x62;
    private static final byte POWER_OFF = 0x63;
    private static final byte SLOT_STATUS = 0x65;
    private static final byte TRANSFER = 0x6F;
    /** Answer header byte 7, bits 0 and 1: 0 card active, 1 card present, 2 no card. */
    private static final int NO_CARD_PRESENT = 2;

    private final BluetoothLink link;
    private final byte[] answer = new byte[8192];
    private final int[] answerLength = new int[1];
    private byte sequence;
    private byte[] atr;

    public a$d(String address, Context context) throws Exception {
        if (address == null) {
            throw new Exception("No reader address.");
        }
        link = new BluetoothLink(address, context);
    }

    /** Sets the handler for card messages and tells it the current card state. */
    public int a(Handler handler) {
        link.setHandler(handler);
        int result = exchange(SLOT_STATUS, new byte[0]);
        if (result == 0) {
            boolean present = (answer[7] & 0x03) != NO_CARD_PRESENT;
            handler.obtainMessage(CARD_ACTION, present ? 1 : 3, -1).sendToTarget();
        }
        return result;
    }

    /** Powers the card on and keeps its ATR. */
    public int b() {
        atr = null;
        int result = exchange(POWER_ON, new byte[0]);
        if (result == 0) {
            atr = Arrays.copyOfRange(answer, 10, answerLength[0]);
        }
        return result;
    }

    /** @return the ATR of the powered card */
    public byte[] c() {
        return atr;
    }

    /** Sends an APDU; the answer goes into out and its length into outLength[0]. */
    public int a(int length, byte[] command, int[] outLength, byte[] out) {
        int result = exchange(TRANSFER, Arrays.copyOf(command, length));
        if (result != 0) {
            return result;
        }
        int dataLength = answerLength[0] - 10;
        if (dataLength > out.length) {
            return BUFFER_NOT_ENOUGH;
        }
        System.arraycopy(answer, 10, out, 0, dataLength);
        outLength[0] = dataLength;
        return 0;
    }

    /** Powers the card off. */
    public void a() {
        atr = null;
        exchange(POWER_OFF, new byte[0]);
    }

    /** Closes the session. */
    public void e() {
        link.setHandler(null);
        link.gattClient.close();
    }

    /** Sends one command frame and reads its answer frame into answer. */
    private synchronized int exchange(byte type, byte[] payload) {
        byte[] frame = new byte[10 + payload.length];
        frame[0] = type;
        frame[1] = (byte) payload.length;
        frame[2] = (byte) (payload.length >> 8);
        frame[6] = sequence++;
        System.arraycopy(payload, 0, frame, 10, payload.length);
        int result = link.write(frame, frame.length);
        if (result == 0) {
            result = link.read(answer, answerLength);
        }
        return result;
    }
}
