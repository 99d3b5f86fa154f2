package app.pin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import app.pin.message.CommandFrame;
import app.secure.script.ScriptParser;
import app.secure.script.ScriptVerifier;
import app.secure.script.SecuredScript;

import com.zallador.eopapp.PayloadHolder;
import com.zallador.eopsdk.exec.pin.PinSpeGetter;
import com.zallador.eopsdk.plugins.SecureChannel;
import com.zallador.wrapper.HexUtils;
import com.zallador.wrapper.apdu.ApduResponse;
import com.zallador.wrapper.device.ApduChannel;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.card.StandInCard;
import standin.script.ScriptWriter;

@RunWith(RobolectricTestRunner.class)
public class ScriptTaskTest {

    /**
     * Status word 90 00, the answer each record here expects from the card.
     */
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] SELECT = HexUtils.fromHex("00A4040C09D20310010001000202");
    private static final byte[] VERIFY = HexUtils.fromHex("0020000108FFFFFFFFFFFFFFFF");

    private final StandInCard card = new StandInCard();
    private final List<String> events = new ArrayList<>();
    /**
     * Set by the result listener. Tests poll it for non-null to learn that the task has ended.
     */
    private ResultCode result;
    private CommandFrame frame;
    /**
     * Overwritten by each start, so answers go to the most recently started task.
     */
    private PinSpeGetter pinGetter;

    /** The answers the user gives, one for each PIN request: a PIN, or null to cancel. */
    private final List<String> answers = new ArrayList<>();

    /**
     * The SELECT record names 0x76000001, the label of the PIN record. That record names the
     * success end 0x45000001 and the failure end 0x45000002.
     */
    private static byte[] pinScript() {
        return script(new ScriptWriter()
                .apdu(0x41000001, SELECT, (byte) 0, OK, 0x76000001, 0x45000002)
                .verifyPin(0x76000001, "PIN", VERIFY, OK, 0x45000001, 0x45000002));
    }

    /**
     * Every request and attempts notice is logged, then answered from the queue. With an empty
     * queue the task is left waiting.
     */
    private final PinCallback ui = new PinCallback() {
        @Override
        public void onPinRequest(String name) {
            events.add("pin " + name);
            answer();
        }

        @Override
        public void showAttempts(String name, int count) {
            events.add("attempts " + count);
            answer();
        }

        @Override
        public void onFinished() {
            events.add("finished");
        }
    };

    /**
     * Answers are taken in order. null cancels; any other value is passed on as the PIN's bytes.
     */
    private void answer() {
        if (answers.isEmpty()) {
            return;
        }
        String pin = answers.remove(0);
        if (pin == null) {
            pinGetter.cancelPin();
        } else {
            pinGetter.proceedWithPin(pin.getBytes());
        }
    }

    private ScriptTask start(byte[] secured, ApduChannel card) {
        // A script that fails the signature check gives null, which the next overload rejects.
        return start(ScriptVerifier.verify(secured), card);
    }

    private ScriptTask start(SecuredScript script, ApduChannel card) {
        assertNotNull(script);
        // onError throws, so any reported script failure becomes an AssertionError instead of a
        // result.
        ScriptTask task = ScriptTask.create(ui, new ResultListener() {
            @Override
            public void onResult(ResultCode code, CommandFrame secureMessage) {
                result = code;
                frame = secureMessage;
            }

            @Override
            public void onError(byte[] commandReceived, Exception err) {
                throw new AssertionError("script failed", err);
            }
        }, new SecureChannel(card));
        pinGetter = task.getPinGetter();
        // The thread pool, unlike AsyncTask's serial default, lets two tasks wait for PINs at the
        // same time.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, script.getScripts());
        return task;
    }

    /**
     * Up to 1000 rounds of idling and 10 ms sleeps, about ten seconds. On timeout it returns
     * silently, and the caller's assertions catch the missing result.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void run(byte[] secured) throws InterruptedException {
        start(secured, card);
        waitFor(() -> result != null);
    }

    /** The signed script of the given records, then the ends 45000000 (failure), 45000001 (success) and 45000002 (failure). */
    private static byte[] script(ScriptWriter records) {
        // RSA-SHA256 is the only algorithm the verifier accepts, as the last test shows.
        return ScriptWriter.secure(ScriptWriter.ALG_RSA_SHA256,
                records.end(0x45000000, false).end(0x45000001, true).end(0x45000002, false).payload());
    }

    @Test
    public void cardCheckScriptRunsToSuccessWithTheStoredData() throws Exception {
        // The stored payload is parsed directly, so it does not pass through the signature check.
        start(new ScriptParser().parse(PayloadHolder.getPayload()), card);
        waitFor(() -> result != null);

        assertEquals(ResultCode.SUCCESS, result);
        String frameHex = HexUtils.toHex(frame.toBytes());
        // Both checks use hex strings, so the text's bytes and 9000 must sit next to each other in
        // the frame.
        assertTrue(frameHex.contains(HexUtils.toHex("000123456789".getBytes()) + "9000"));
        assertTrue(frameHex.startsWith("0200"));
    }

    @Test
    public void wrongPinReportsTheTriesLeftAndACancelAfterItEndsCanceled() throws Exception {
        // A wrong PIN first, which the task reports as 2 tries left, then null, which cancels.
        answers.add("9999");
        answers.add(null);
        run(pinScript());

        assertEquals(ResultCode.CANCELED, result);
        assertTrue(events.contains("attempts 2"));
    }

    @Test
    public void aBlockedPinEndsTheScriptWithoutTheCommandsAfterIt() throws Exception {
        // With the card blocked, the PIN record ends the script before the record labelled
        // 0x41000002. The frame is checked not to hold that label.
        card.setBlocked(true);
        answers.add("1234");
        run(script(new ScriptWriter()
                .verifyPin(0x76000001, "PIN", VERIFY, OK, 0x41000002, 0x45000002)
                .apdu(0x41000002, SELECT, ScriptWriter.STORE, OK, 0x45000001, 0x45000002)));

        assertEquals(ResultCode.PIN_BLOCKED, result);
        assertFalse(HexUtils.toHex(frame.toBytes()).contains("41000002"));
    }

    @Test
    public void aPinStatusTheCardGivesWithoutSecureMessagingIsTheResult() throws Exception {
        answers.add("1234");
        // In ISO 7816, a CLA of 0x0C marks secure messaging. Such commands here get a bare 69 83,
        // which must still yield PIN_BLOCKED.
        start(pinScript(), new ApduChannel() {
            @Override
            public byte[] getAtr() {
                return card.getAtr();
            }

            @Override
            public ApduResponse transmit(byte[] apdu) {
                return apdu[0] == 0x0C ? new ApduResponse(new byte[]{0x69, (byte) 0x83}) : card.transmit(apdu);
            }
        });
        waitFor(() -> result != null);

        assertEquals(ResultCode.PIN_BLOCKED, result);
    }

    @Test
    public void aNestedScriptThatLosesItsWayTakesTheFailureLabel() throws Exception {
        // Nested payload: one 'L' record labelled 0x4C000001 whose four-byte body names
        // 0x4C000009, a label none of its records carries.
        byte[] nested = new ScriptWriter().record(0x4C000001, 'L', ByteBuffer.allocate(4).putInt(0x4C000009).array())
                .payload();
        // The 'O' record's body holds two four-byte labels, success 0x45000001 and failure
        // 0x45000002, then the nested payload, so its size is 8 plus the nested length.
        run(script(new ScriptWriter().record(0x4F000001, 'O', ByteBuffer.allocate(8 + nested.length)
                .putInt(0x45000001).putInt(0x45000002).put(nested).array())));

        assertEquals(ResultCode.FAILED, result);
    }

    @Test
    public void wrongThenRightPinSucceeds() throws Exception {
        answers.add("9999");
        answers.add("1234");
        run(pinScript());

        assertEquals(ResultCode.SUCCESS, result);
    }

    @Test
    public void cancelledPinEndsInCanceled() throws Exception {
        answers.add(null);
        run(pinScript());

        assertEquals(ResultCode.CANCELED, result);
    }

    @Test
    public void aPinGivenToOneTaskIsNotTakenByAnotherTaskWaitingForItsPin() throws Exception {
        // The left task's card expects 5678, so the 1234 given later would fail there. The second
        // task's success shows that the PIN reached it.
        StandInCard leftCard = new StandInCard();
        leftCard.setPin("5678");
        ScriptTask left = start(pinScript(), leftCard);
        // The queue is empty here, so the left task's request stays unanswered.
        waitFor(() -> events.contains("pin PIN"));
        answers.add("1234");
        start(pinScript(), card);
        waitFor(() -> result != null);
        ResultCode second = result;
        // The left task is cancelled through its own getter, so it finishes before the test ends.
        left.getPinGetter().cancelPin();
        waitFor(() -> left.getStatus() == AsyncTask.Status.FINISHED);

        assertEquals(ResultCode.SUCCESS, second);
    }

    @Test
    public void onlyScriptsWithAGoodSignatureAreAccepted() {
        byte[] payload = new ScriptWriter().end(0x45000001, true).payload();
        byte[] signed = ScriptWriter.secure(ScriptWriter.ALG_RSA_SHA256, payload);
        // A good RSA-SHA256 signature returns the payload unchanged. ALG_NONE and plain SHA256 are
        // refused.
        assertArrayEquals(payload, ScriptVerifier.verify(signed).getPayload());
        assertNull(ScriptVerifier.verify(ScriptWriter.secure(ScriptWriter.ALG_NONE, payload)));
        assertNull(ScriptVerifier.verify(ScriptWriter.secure(ScriptWriter.ALG_SHA256, payload)));

        // Flipping one bit at index 9 is enough to make verification fail.
        signed[9] ^= 1;
        assertNull(ScriptVerifier.verify(signed));
    }
}
