/*
 * Stand-in for the ID card (a device that cannot be had here). It answers the APDUs that the app
 * sends: SELECT of the applets, GET DATA of the stored data, the card status and the CPLC, GET
 * CHALLENGE, MSE SET, MUTUAL AUTHENTICATE computed for real with the static keys of KeyStore (the
 * native stand-in), and VERIFY under secure messaging with a PIN retry counter. Its PIN, stored
 * data and initialised/blocked state are settings. The reader stand-ins put it behind their
 * ApduChannel.
 */
package standin.card;

import app.crypto2.CryptoUtils;

import com.zallador.wrapper.HexUtils;
import com.zallador.wrapper.apdu.ApduResponse;
import com.zallador.wrapper.device.ApduChannel;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Each command is handled by its first bytes: a class byte of 0x0C goes to secure, while any other
 * command first ends the secure session and is then answered by its instruction, with 6D00 for an
 * unknown one and 6700 for fewer than four bytes. GET CHALLENGE keeps its eight random bytes as
 * the terminal challenge when P1P2 is nonzero and as the card challenge otherwise, and
 * mutualAuthenticate needs both, plus an 80-byte body. On success, mutualAuthenticate derives each
 * 16-byte session key from SHA-256 of the XOR of the two 32-byte key halves with its own four-byte
 * suffix, and it seeds the 16-byte send counter with both challenges. secure raises that counter
 * once before checking a command's MAC and again before MACing its answer, and it drops the
 * session on a MAC mismatch. verify strips trailing 0xFF bytes from the PIN, resets the tries on a
 * match, answers 63Cx with the tries left on a miss, and gives 6983 once the card is blocked or
 * out of tries.
 */
public class StandInCard implements ApduChannel {

    private static final byte[] ATR = HexUtils.fromHex("3B8F8001804F0CA0000003060300030000000068");
    private static final String[] APPLETS = {"D20310010001000201", "D20310010001000202"};
    private static final byte[] SERIAL = HexUtils.fromHex("4F50000000012345");
    private static final int MAX_TRIES = 3;

    private final SecureRandom random = new SecureRandom();
    private final byte[] staticEncKey;
    private final byte[] staticMacKey;

    private String pin = "1234";
    private byte[] storedData = "000123456789".getBytes(StandardCharsets.US_ASCII);
    private boolean initialised = true;
    private boolean blocked = false;
    private int triesLeft = MAX_TRIES;

    private byte[] terminalChallenge;
    private byte[] cardChallenge;
    private byte[] sessionEncKey;
    private byte[] sessionMacKey;
    private byte[] sendCounter;

    public StandInCard() {
        try {
            Class<?> keyStore = Class.forName("com.zallador.eopsdk.plugins.KeyStore");
            Constructor<?> constructor = keyStore.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object keys = constructor.newInstance();
            Method encKey = keyStore.getMethod("getStaticEncKey");
            Method macKey = keyStore.getMethod("getStaticMacKey");
            encKey.setAccessible(true);
            macKey.setAccessible(true);
            staticEncKey = (byte[]) encKey.invoke(keys);
            staticMacKey = (byte[]) macKey.invoke(keys);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The static keys are not available", e);
        }
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setStoredData(byte[] storedData) {
        this.storedData = storedData;
    }

    public void setInitialised(boolean initialised) {
        this.initialised = initialised;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public byte[] getAtr() {
        return ATR.clone();
    }

    @Override
    public synchronized ApduResponse transmit(byte[] apdu) {
        return new ApduResponse(process(apdu));
    }

    private byte[] process(byte[] apdu) {
        if (apdu.length < 4) {
            return sw(0x6700);
        }
        if (apdu[0] == 0x0C) {
            return secure(apdu);
        }
        // A plain command ends the secure messaging session
        sendCounter = null;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        int p1p2 = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
        switch (apdu[1] & 0xFF) {
            case 0xA4:
                return Arrays.asList(APPLETS).contains(HexUtils.toHex(data)) ? sw(0x9000) : sw(0x6A82);
            case 0xCA:
                return getData(p1p2);
            case 0x84:
                byte[] challenge = new byte[8];
                random.nextBytes(challenge);
                if (p1p2 != 0) {
                    terminalChallenge = challenge;
                } else {
                    cardChallenge = challenge;
                }
                return withSw(challenge, 0x9000);
            case 0x22:
                return sw(0x9000);
            case 0x82:
                return mutualAuthenticate(data);
            default:
                return sw(0x6D00);
        }
    }

    private byte[] getData(int p1p2) {
        switch (p1p2) {
            case 0x0301:
                return withSw(storedData, 0x9000);
            case 0x0182:
                return withSw(new byte[]{(byte) ((initialised ? 0x01 : 0) | (blocked ? 0x04 : 0))}, 0x9000);
            case 0x9F7F:
                byte[] cplc = new byte[45];
                cplc[0] = (byte) 0x9F;
                cplc[1] = 0x7F;
                cplc[2] = 0x2A;
                System.arraycopy(SERIAL, 0, cplc, 13, 8);
                return withSw(cplc, 0x9000);
            default:
                return sw(0x6A88);
        }
    }

    /**
     * The host sends T ‖ S ‖ C ‖ serial ‖ K_host encrypted under one static key and MACed under the
     * other; the card checks its challenges and answers C ‖ serial ‖ T ‖ S ‖ K_card the same way.
     */
    private byte[] mutualAuthenticate(byte[] data) {
        if (data.length != 80 || terminalChallenge == null || cardChallenge == null) {
            return sw(0x6985);
        }
        byte[] encrypted = Arrays.copyOfRange(data, 0, 64);
        byte[] mac = Arrays.copyOfRange(data, 64, 80);
        if (!Arrays.equals(mac, CryptoUtils.aesCmac(staticEncKey, HexUtils.concat(new byte[16], encrypted)))) {
            return sw(0x6300);
        }
        byte[] plain = CryptoUtils.aesCbcCrypt(Cipher.DECRYPT_MODE, staticMacKey, encrypted, null);
        if (!Arrays.equals(Arrays.copyOfRange(plain, 0, 8), terminalChallenge)
                || !Arrays.equals(Arrays.copyOfRange(plain, 16, 24), cardChallenge)
                || !Arrays.equals(Arrays.copyOfRange(plain, 24, 32), SERIAL)) {
            return sw(0x6300);
        }
        byte[] hostSeed = Arrays.copyOfRange(plain, 8, 16);
        byte[] hostKey = Arrays.copyOfRange(plain, 32, 64);
        byte[] cardKey = new byte[32];
        random.nextBytes(cardKey);

        byte[] answer = HexUtils.concat(HexUtils.concat(HexUtils.concat(HexUtils.concat(cardChallenge, SERIAL),
                terminalChallenge), hostSeed), cardKey);
        byte[] answerEncrypted = CryptoUtils.aesCbcCrypt(Cipher.ENCRYPT_MODE, staticMacKey, answer, null);
        byte[] answerMac = CryptoUtils.aesCmac(staticEncKey, HexUtils.concat(new byte[16], answerEncrypted));

        byte[] shared = CryptoUtils.xorBytes(cardKey, hostKey);
        sessionEncKey = Arrays.copyOf(sha256(HexUtils.concat(shared, HexUtils.fromHex("00000001"))), 16);
        sessionMacKey = Arrays.copyOf(sha256(HexUtils.concat(shared, HexUtils.fromHex("00000002"))), 16);
        sendCounter = HexUtils.concat(cardChallenge, terminalChallenge);
        return withSw(HexUtils.concat(answerEncrypted, answerMac), 0x9000);
    }

    private byte[] secure(byte[] apdu) {
        if (sendCounter == null) {
            return sw(0x6982);
        }
        byte[] body = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
        if (body.length < 18 || body[body.length - 18] != (byte) 0x8E) {
            return sw(0x6987);
        }
        increment();
        byte[] protectedPart = Arrays.copyOf(body, body.length - 18);
        byte[] macInput = HexUtils.concat(HexUtils.concat(sendCounter,
                CryptoUtils.padMessage(16, Arrays.copyOf(apdu, 4))), protectedPart);
        byte[] mac = CryptoUtils.aesCmac(sessionMacKey, CryptoUtils.padMessageIfUnaligned(16, macInput));
        if (!Arrays.equals(mac, Arrays.copyOfRange(body, body.length - 16, body.length))) {
            sendCounter = null;
            return sw(0x6988);
        }
        byte[] data = new byte[0];
        if (protectedPart.length > 0 && protectedPart[0] == (byte) 0x87) {
            byte[] cryptogram = Arrays.copyOfRange(protectedPart, 3, 2 + (protectedPart[1] & 0xFF));
            byte[] iv = CryptoUtils.aesCbcCrypt(Cipher.ENCRYPT_MODE, sessionEncKey, sendCounter, null);
            data = CryptoUtils.unpadMessage(CryptoUtils.aesCbcCrypt(Cipher.DECRYPT_MODE, sessionEncKey, cryptogram, iv));
        }
        int status = (apdu[1] & 0xFF) == 0x20 ? verify(data) : 0x6D00;

        increment();
        byte[] answer = new byte[]{(byte) 0x99, 0x02, (byte) (status >> 8), (byte) status};
        byte[] answerMac = CryptoUtils.aesCmac(sessionMacKey,
                CryptoUtils.padMessageIfUnaligned(16, HexUtils.concat(sendCounter, answer)));
        byte[] macObject = HexUtils.concat(new byte[]{(byte) 0x8E, 0x10}, answerMac);
        return withSw(HexUtils.concat(answer, macObject), 0x9000);
    }

    private int verify(byte[] data) {
        if (blocked || triesLeft == 0) {
            return 0x6983;
        }
        int end = data.length;
        while (end > 0 && data[end - 1] == (byte) 0xFF) {
            end--;
        }
        if (new String(data, 0, end, StandardCharsets.US_ASCII).equals(pin)) {
            triesLeft = MAX_TRIES;
            return 0x9000;
        }
        triesLeft--;
        return 0x63C0 | triesLeft;
    }

    private void increment() {
        for (int i = sendCounter.length - 1; i >= 0 && ++sendCounter[i] == 0; i--) {
            // carry
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] withSw(byte[] data, int sw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, data.length);
        out.write(sw >> 8);
        out.write(sw);
        return out.toByteArray();
    }
}
