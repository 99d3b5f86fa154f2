package app.nfc.apdu;

import app.apdu.CommandParameter;
import app.apdu.DataTag;
import app.apdu.Instruction;
import app.apdu.ReferenceControl;
import app.crypto2.CryptoUtils;
import com.zallador.wrapper.HexUtils;
import app.error.CardException;
import app.error.CardSecurityException;
import app.tlv.TlvBuilder;
import app.logging.Logger;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Responsible for following steps:
 * - Generate Terminal Key and get Terminal Challenge
 * - Send terminal challenge, terminal key and serial number
 * - Derive shared secret
 * - Derive session keys
 */
class MutualAuth {

    byte[] terminalChallenge;
    byte[] deviceSeed;
    byte[] cardChallenge;
    byte[] serialNumber;
    byte[] terminalKey;
    byte[] deviceKey;

    SecureSession session;

    final SecureRandom random;
    final byte[] zeroIv;
    final byte[] algorithmIdTlv;
    final byte[] keyRefTlv;
    final byte[] crtUsageTlv;

    MutualAuth(SecureSession secSession) {
        this.session = secSession;
        random = new SecureRandom();

        zeroIv = new byte[]{
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        };
        algorithmIdTlv = TlvBuilder
                .fromHex(DataTag.ALGORITHM_ID.getHexValue(), "8C")
                .getRoot().encode();
        keyRefTlv = TlvBuilder
                .fromHex(DataTag.KEY_REFERENCE.getHexValue(), "01")
                .getRoot().encode();
        crtUsageTlv = TlvBuilder
                .fromHex(DataTag.CRT_USAGE.getHexValue(), "80")
                .getRoot().encode();

        terminalKey = new byte[32];
    }

    // -------------------------- Initiate MA ------------------------------ //

    void init() throws CardException {
        // 1. Generate Device Seed (8 random bytes).
        deviceSeed = random.generateSeed(8);

        // 2. Read card serial number.
        ResponseApdu serialNumRaw = session.channel.sendInstructionLe(
                Instruction.GET_DATA_APPLICATION, ReferenceControl.CPLC,
                CommandParameter.CPLC, (byte) 45);
        if (!serialNumRaw.hasDataLength(45)) {
            SecureSession.throwIfError(serialNumRaw, "Get data object CPLC - wrong response.");
        }
        serialNumber = SecureSession.cplcSerial(serialNumRaw.getData());

        // 3. Get Terminal Challenge (8 random bytes) from the card.
        ResponseApdu termChallengeRaw = session.channel.sendInstructionWithLe(Instruction.GET_CHALLENGE, ReferenceControl.ZERO,
                CommandParameter.GENERATE_RANDOM, new byte[0], (byte) 0x08);
        if (!termChallengeRaw.hasDataLength(0x08) || termChallengeRaw.getData() == null) {
            SecureSession.throwIfError(termChallengeRaw, "Generate random - wrong response.");
        }
        terminalChallenge = termChallengeRaw.getData();

        // 4. Generate Terminal Key
        terminalKey = random.generateSeed(32);

        // 5. Send ALGORITHM IDENTIFIER TAG, KEY REFERENCE and CRT USAGE.
        ResponseApdu setMseMa = session.channel.sendInstruction(Instruction.MSE_SET, ReferenceControl.MSE_AUTHENTICATION,
                CommandParameter.MSE_AUTHENTICATION, HexUtils.concat(HexUtils.concat(algorithmIdTlv, keyRefTlv), crtUsageTlv));
        if (!setMseMa.isSuccess()) {
            SecureSession.throwIfError(setMseMa, "Set MSE for MA - wrong response.");
        }
        // 6. Get Card challenge (8 random bytes)
        final ResponseApdu cardChallengeRaw = session.channel.sendInstructionWithLe(Instruction.GET_CHALLENGE, ReferenceControl.ZERO,
                CommandParameter.ZERO, new byte[0], (byte) 0x08);
        if (!cardChallengeRaw.hasDataLength(8) || cardChallengeRaw.getData() == null) {
            SecureSession.throwIfError(cardChallengeRaw, "Get cardChallenge during MA - wrong response.");
        }
        cardChallenge = cardChallengeRaw.getData();
    }

    /**
     * Prepare message to be sent during the MA. Encrypted and then
     * authenticated by a CMAC.
     *
     * @return byte array of encrypted and authenticated auth exchange message
     */
    byte[] buildPayload() {
        final byte[] arr = HexUtils.concat(
                HexUtils.concat(HexUtils.concat(HexUtils.concat(terminalChallenge, deviceSeed), cardChallenge), serialNumber),
                terminalKey);
        final byte[] encrypted = CryptoUtils.aesCbcCrypt(Cipher.ENCRYPT_MODE, session.keys.getStaticMacKey(), arr, null);

        final byte[] cmac = CryptoUtils.aesCmac(session.keys.getStaticEncKey(),
                HexUtils.concat(zeroIv, encrypted));

        return HexUtils.concat(encrypted, cmac);
    }

    /**
     * Decrypt and authenticate the reply from IFD.
     *
     * @param encryptedResponse encrypted and authenticated reply from IFD
     */
    void verifyResponse(byte[] encryptedResponse) throws CardSecurityException {
        int lastBlockOffset = encryptedResponse.length - 16;
        byte[] encrypted = Arrays.copyOfRange(encryptedResponse, 0, lastBlockOffset);
        byte[] mac = Arrays.copyOfRange(encryptedResponse, lastBlockOffset, encryptedResponse.length);

        // Encrypt by CMAC and check that the sent MAC is same as the calculated one
        byte[] cmac = CryptoUtils.aesCmac(session.keys.getStaticEncKey(), HexUtils.concat(zeroIv, encrypted));

        if (!HexUtils.toHex(mac).equals(HexUtils.toHex(cmac))) {
            Logger.error(SecureSession.logTag, "Mutual authentication: Mac is wrong, we cannot trust this message.");
            throw new CardSecurityException("Mutual authentication: Mac is wrong, we cannot trust this message.");
        }

        // Decrypt by AES CBC
        byte[] plainText = CryptoUtils.aesCbcCrypt(Cipher.DECRYPT_MODE, session.keys.getStaticMacKey(), encrypted, null);

        // Get Terminal Challenge and check that it was send to IFD previously
        byte[] intTerminalChallenge = Arrays.copyOfRange(plainText, 16, 24);
        if (!HexUtils.toHex(terminalChallenge).equals(HexUtils.toHex(intTerminalChallenge))) {
            Logger.error(SecureSession.logTag, "Mutual authentication: Random of the device doesn't match.");
            throw new CardSecurityException("Mutual authentication: Random of the device doesn't match.");
        }

        // Get Device Seed and check that it was send to IFD previously
        byte[] deviceStringFromICC = Arrays.copyOfRange(plainText, 24, 32);
        if (!HexUtils.toHex(deviceSeed).equals(HexUtils.toHex(deviceStringFromICC))) {
            Logger.error(SecureSession.logTag, "Mutual authentication: Serial number of the device doesn't match sending device.");
            throw new CardSecurityException("Mutual authentication: Serial number of the device doesn't match sending device.");
        }
        deviceKey = Arrays.copyOfRange(plainText, 32, 64);
    }

    /**
     * Derive the shared secret and then session keys from it.
     */
    void deriveSessionKeys() {
        // -------------------------- Shared secret ---------------------------------- //
        byte[] sharedSecret = CryptoUtils.xorBytes(deviceKey, terminalKey);

        // -------------------------- Session keys ----------------------------------- //
        byte[] encData = HexUtils.concat(sharedSecret, SecureSession.kdfEncCounter);
        encData = CryptoUtils.sha256(encData);
        session.encKey = Arrays.copyOfRange(encData, 0, 16);

        byte[] macData = HexUtils.concat(sharedSecret, SecureSession.kdfMacCounter);
        macData = CryptoUtils.sha256(macData);
        session.macKey = Arrays.copyOfRange(macData, 0, 16);

        // Session is initiated with the initial send counter value of
        // Card Challenge || Terminal Challenge.
        session.sendCounter = HexUtils.concat(cardChallenge, terminalChallenge);
    }
}
