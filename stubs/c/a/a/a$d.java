/*
 * Stand-in for the Feitian Bluetooth reader SDK's session (not available), under the name the
 * app calls: it opens the reader by its address, reports the card's arrival and removal to the
 * app's handler (what 0xE001, arg1 1 inserted / 3 removed), powers the card on and exchanges
 * APDUs with the card in the reader of stubs/standin/reader.
 */
package c.a.a;

import android.content.Context;
import android.os.Handler;

import com.zallador.wrapper.apdu.ApduResponse;
import com.zallador.wrapper.device.ApduChannel;

import standin.reader.StandInDevices;

public class a$d implements StandInDevices.Observer {

    private static final int CARD_ACTION = 0xE001;
    private static final int COMMUNICATION_ERROR = 0x264;
    private static final int NO_CARD = 0xF005;

    private final String address;
    private Handler handler;
    private boolean powered;

    public a$d(String address, Context context) throws Exception {
        if (address == null) {
            throw new Exception("No reader address.");
        }
        this.address = address;
    }

    /** Sets the handler for card messages and tells it the current card state. */
    public int a(Handler handler) {
        this.handler = handler;
        StandInDevices.observe(this);
        onCardChanged(address, StandInDevices.card(address) != null);
        return 0;
    }

    /** Powers the card on. */
    public int b() {
        powered = StandInDevices.card(address) != null;
        return powered ? 0 : NO_CARD;
    }

    /** @return the ATR of the powered card */
    public byte[] c() {
        ApduChannel card = StandInDevices.card(address);
        return powered && card != null ? card.getData() : null;
    }

    /** Sends an APDU; the answer goes into out and its length into outLength[0]. */
    public int a(int length, byte[] command, int[] outLength, byte[] out) {
        ApduChannel card = StandInDevices.card(address);
        if (!powered || card == null) {
            return NO_CARD;
        }
        ApduResponse answer = card.transmit(java.util.Arrays.copyOf(command, length));
        if (answer.getError() != null || answer.getData().length > out.length) {
            return COMMUNICATION_ERROR;
        }
        System.arraycopy(answer.getData(), 0, out, 0, answer.getData().length);
        outLength[0] = answer.getData().length;
        return 0;
    }

    /** Powers the card off. */
    public void a() {
        powered = false;
    }

    /** Closes the session. */
    public void e() {
        StandInDevices.forget(this);
        handler = null;
    }

    @Override
    public void onCardChanged(String changed, boolean present) {
        if (address.equals(changed) && handler != null) {
            powered = false;
            handler.obtainMessage(CARD_ACTION, present ? 1 : 3, -1).sendToTarget();
        }
    }
}
