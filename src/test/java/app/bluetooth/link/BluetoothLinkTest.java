package app.bluetooth.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zallador.readers.BluetoothHost;
import com.zallador.wrapper.apdu.ApduResponse;
import com.zallador.wrapper.device.ApduChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.card.StandInCard;
import standin.reader.StandInDevices;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

    /**
     * Ten-byte frame with no payload: first byte 0x62 and byte 6 set to 7, which the answer is
     * expected to echo in its own byte 6.
     */
    private static final byte[] POWER_ON = {0x62, 0, 0, 0, 0, 0, 7, 0, 0, 0};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Large enough for the 2000-byte answer plus its 10-byte header.
     */
    private final byte[] answer = new byte[8192];
    /**
     * Out parameter: read stores the answer's total length, header included, in element 0.
     */
    private final int[] length = new int[1];

    private BluetoothLink connect(String address) throws Exception {
        BluetoothHost.advertise(BluetoothHost.enable(app), "FT_301", address);
        return new BluetoothLink(address, app);
    }

    @Test
    public void writeSendsAFrameAndReadReturnsTheAnswerFrame() throws Exception {
        StandInCard card = new StandInCard();
        StandInDevices.insertCard("00:11:22:33:44:31", card);
        BluetoothLink link = connect("00:11:22:33:44:31");

        // write and read return 0 on success. The answer starts with 0x80, and everything after
        // its 10-byte header is the ATR.
        assertEquals(0, link.write(POWER_ON, POWER_ON.length));
        assertEquals(0, link.read(answer, length));
        assertEquals((byte) 0x80, answer[0]);
        assertEquals(7, answer[6]);
        assertArrayEquals(card.getAtr(), Arrays.copyOfRange(answer, 10, length[0]));
    }

    @Test
    public void anErrorFrameGivesItsHeaderAndASlotChangeReachesTheHandler() throws Exception {
        BluetoothLink link = connect("00:11:22:33:44:32");
        List<Integer> cardActions = new ArrayList<>();
        link.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                cardActions.add(message.arg1);
            }
        });

        assertEquals(0, link.write(POWER_ON, POWER_ON.length));
        // With no card inserted, read returns 61441 instead of 0 and gives only the 10-byte
        // header.
        assertEquals(61441, link.read(answer, length));
        assertEquals(10, length[0]);

        StandInDevices.insertCard("00:11:22:33:44:32", new StandInCard());
        // Insertion is reported asynchronously, so the loop sleeps and drains the main looper up
        // to 100 times, about one second, until the handler has run.
        for (int i = 0; i < 100 && cardActions.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one message, with arg1 equal to 1, marks the insertion.
        assertEquals(Arrays.asList(1), cardActions);
    }

    @Test
    public void anAnswerFrameLargerThanOneKibibyteArrivesWhole() throws Exception {
        byte[] longAnswer = new byte[2000];
        Arrays.fill(longAnswer, (byte) 0x5A);
        StandInDevices.insertCard("00:11:22:33:44:33", new ApduChannel() {
            @Override
            public ApduResponse transmit(byte[] request) {
                return new ApduResponse(longAnswer);
            }

            @Override
            public byte[] getAtr() {
                return new byte[]{0x3B, 0x00};
            }
        });
        BluetoothLink link = connect("00:11:22:33:44:33");
        // The power-on answer is read and discarded, so the next read returns the transfer's
        // answer.
        link.write(POWER_ON, POWER_ON.length);
        link.read(answer, length);

        // Frame of 14 bytes: type 0x6F, byte 1 set to 4 as the payload length, byte 6 set to 8,
        // then the four payload bytes 00 B0 00 00 after the 10-byte header.
        byte[] transfer = {0x6F, 4, 0, 0, 0, 0, 8, 0, 0, 0, 0, (byte) 0xB0, 0, 0};
        assertEquals(0, link.write(transfer, transfer.length));
        assertEquals(0, link.read(answer, length));
        assertArrayEquals(longAnswer, Arrays.copyOfRange(answer, 10, length[0]));
    }
}
