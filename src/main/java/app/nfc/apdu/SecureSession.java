package app.nfc.apdu;

import app.apdu.CommandParameter;
import app.apdu.Instruction;
import app.apdu.ReferenceControl;
import com.zallador.wrapper.HexUtils;
import app.error.CardException;
import app.error.InvalidDataException;
import app.error.StatusWordException;

import java.util.Arrays;

/**
 * Taking care of the mutual authentication, derives the session keys from it
 * and stores information about the session.
 */
class SecureSession {
    static final String logTag = SecureSession.class.getSimpleName();
    private static SecureSession instance = null;

    /**
     * Counter used by KDF during derivation of the session encryption key.
     * Hex string "00000001" decoded to bytes.
     */
    static final byte[] kdfEncCounter = HexUtils.fromHex("00000001");
    /**
     * Counter used by KDF during derivation of the session MAC key.
     * Hex string "00000002" decoded to bytes.
     */
    static final byte[] kdfMacCounter = HexUtils.fromHex("00000002");

    byte[] sendCounter;
    byte[] encKey;
    byte[] macKey;
    StaticKeys keys;
    SecureCardChannel channel;

    /**
     * Constructor
     */
    private SecureSession(final SecureCardChannel channel, final StaticKeys keys) throws CardException {
        this.keys = keys;
        this.channel = channel;

        // Mutual authentication
        MutualAuth mutualAuth = new MutualAuth(this);
        mutualAuth.init();
        byte[] payload = mutualAuth.buildPayload();
        ResponseApdu response = channel.sendInstruction(Instruction.MUTUAL_AUTHENTICATE, ReferenceControl.ZERO,
                CommandParameter.ZERO, payload);
        if (!response.isSuccess() || response.getData() == null) {
            throwIfError(response, "Mutual authentication - wrong response.");
        }

        mutualAuth.verifyResponse(response.getData());
        mutualAuth.deriveSessionKeys();
    }

    /**
     * Always throws: {@link InvalidDataException} when the status word is
     * successful (SW = 9000), otherwise {@link StatusWordException}.
     */
    static void throwIfError(final ResponseApdu response, final String msg) throws CardException {
        if (response.isSuccess()) {
            throw new InvalidDataException(msg);
        } else {
            throw new StatusWordException(msg, response);
        }
    }

    static void reset() {
        instance = null;
    }

    final byte[] getEncKey() {
        return encKey;
    }

    final byte[] getMacKey() {
        return macKey;
    }

    /**
     * Increase the send counter by 1 and return the new counter.
     *
     * @return incremented send counter
     */
    final byte[] nextSendCounter() {
        // Fixed-width unsigned increment: the counter keeps its length
        for (int i = sendCounter.length - 1; i >= 0 && ++sendCounter[i] == 0; i--) {
            // carry into the next byte
        }
        return sendCounter;
    }

    static SecureSession getInstance(SecureCardChannel channel, StaticKeys keys) throws CardException {
        if (instance == null) {
            instance = new SecureSession(channel, keys);
        }
        return instance;
    }

    static byte[] cplcSerial(final byte[] cplcData) throws CardException {
        if (cplcData == null || cplcData.length <= 21) { // 8 bytes from position 13
            throw new InvalidDataException("CPLC invalid data: " + HexUtils.toHex(cplcData));
        }
        return Arrays.copyOfRange(cplcData, 13, 21);
    }
}
