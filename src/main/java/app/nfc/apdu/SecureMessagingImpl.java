/*
 * Wraps outgoing commands and unwraps card replies under secure messaging, using keys held by the
 * shared session. attach must run before wrap or unwrap, because it sets the session through
 * getInstance, which performs mutual authentication on the first call. wrap and unwrap advance the
 * same send counter, so a command and its reply use consecutive counter values. The counter is
 * also the source of each encryption IV. unwrap resets the shared session on a missing status or
 * MAC tag, a wrong MAC length, or a MAC mismatch.
 */
package app.nfc.apdu;

import app.apdu.DataTag;
import app.crypto2.CryptoUtils;
import com.zallador.wrapper.HexUtils;
import app.error.CardException;
import app.error.CardSecurityException;
import app.error.InvalidDataException;
import app.tlv.TlvBuilder;
import app.tlv.TlvMap;
import app.tlv.TlvObject;
import app.tlv.TlvParser;
import app.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Implementation of {@link SecureMessaging} handles wrapping and unwrapping of
 * commands and their responses respectively.
 */
class SecureMessagingImpl implements SecureMessaging {
    private static final String logTag = SecureMessagingImpl.class.getSimpleName();

    /**
     * Set only by attach; until then it is null, so wrap or unwrap throws a NullPointerException
     * when it reads the counter.
     */
    private SecureSession session;
    private StaticKeys keys;

    SecureMessagingImpl(StaticKeys keys) {
        this.keys = keys;
    }

    @Override
    public void attach(SecureCardChannel channel) throws CardException {
        session = SecureSession.getInstance(channel, keys);
    }

    @Override
    public void destroy() {
        SecureSession.reset();
    }


    @Override
    public byte[] wrap(byte[] cla, byte[] cmdData, Byte le) throws CardException {
        byte[] data = new byte[0];
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        // step 1 - in case of secure messaging, use standard cla which
        // indicates that secure messaging is used

        // step 2 - increase send counter
        byte[] sendCounter = session.nextSendCounter();

        // step 3 - pad and encrypt data if present
        if (cmdData != null && cmdData.length > 0) {
            byte[] paddedData = CryptoUtils.padMessage(16, cmdData);
            // The IV is the current send counter encrypted under the session encryption key, so it
            // differs for every command.
            byte[] iv = CryptoUtils.aesCbcCrypt(Cipher.ENCRYPT_MODE, session.getEncKey(), sendCounter, null);
            data = CryptoUtils.aesCbcCrypt(Cipher.ENCRYPT_MODE, session.getEncKey(), paddedData, iv);

            //The byte array "data" is a composite of a padding byte and the encrypted data.
            data = TlvBuilder.fromBytes(DataTag.CRYPTOGRAM.toBytes(), HexUtils.concat(new byte[]{0x01}, data))
                    .getRoot().encode();
        }

        // step 4 - concatenate Le tag to the data
        if (le != null) {
            // Le is carried inside a MAC-protected data object rather than as a plain trailer, so
            // the wrapped command never ends with a bare Le byte.
            data = HexUtils.concat(data, TlvBuilder
                    .fromBytes(DataTag.LE_PROTECTED_BY_MAC.toBytes(), new byte[]{le})
                    .getRoot().encode());
        }

        // step 5 - pad header
        byte[] paddedHeader = CryptoUtils.padMessageIfUnaligned(16, cla);

        // step 6 - calculate APDU MAC
        ByteArrayOutputStream macIn = new ByteArrayOutputStream();
        // The MAC input is the send counter, then the padded header, then the cryptogram and Le
        // objects if present; the whole input is padded to the block size before the CMAC.
        macIn.write(sendCounter, 0, sendCounter.length);
        macIn.write(paddedHeader, 0, paddedHeader.length);

        if (data.length > 0) {
            macIn.write(data, 0, data.length);
        }

        byte[] macInArr = CryptoUtils.padMessageIfUnaligned(16, macIn.toByteArray());
        byte[] mac = CryptoUtils.aesCmac(session.getMacKey(), macInArr);

        // step 7 - encapsulate the signature data
        byte[] encapsulatedSignature = TlvBuilder.fromBytes(DataTag.MAC.toBytes(), mac).getRoot().encode();

        // step 8 - build protected APDU
        command.write(cla, 0, cla.length);
        if (data.length > 0) {
            // Lc is a single byte covering the data objects plus the MAC object.
            command.write((byte) (data.length + encapsulatedSignature.length));
            command.write(data, 0, data.length);
        } else {
            // With no data and no Le, the command body is only the MAC object.
            command.write((byte) encapsulatedSignature.length);
        }
        command.write(encapsulatedSignature, 0, encapsulatedSignature.length);

        return command.toByteArray();
    }

    @Override
    public ResponseApdu unwrap(byte[] secCommand) throws CardException {
        if (secCommand.length == 0) {
            throw new InvalidDataException("Secure messaging response is empty!");
        }

        TlvMap map = TlvParser.parse(secCommand);
        // 1. increase the send counter
        byte[] sendCounter = session.nextSendCounter();

        // 2. Decrypt EncryptedResponseData
        byte[] decryptedResponseData = new byte[0];
        TlvObject encryptedResponseDataTag = map.findByTag(DataTag.CRYPTOGRAM.getHexValue());

        if (encryptedResponseDataTag != null) {
            // The first value byte is the padding indicator that wrap prepends as 0x01; it is
            // skipped before decryption.
            byte[] encryptedResponseData = Arrays.copyOfRange(encryptedResponseDataTag.getValue(), 1, encryptedResponseDataTag.getValue().length);
            // The IV is derived as in wrap, but from the counter after one more increment, so the
            // reply uses the value following its command's.
            byte[] iv = CryptoUtils.aesCbcCrypt(Cipher.ENCRYPT_MODE, session.getEncKey(), sendCounter, null);
            decryptedResponseData = CryptoUtils.aesCbcCrypt(Cipher.DECRYPT_MODE, session.getEncKey(), encryptedResponseData, iv);
        }

        TlvObject protectedSw = map.findByTag(DataTag.SW_PROTECTED_BY_MAC.getHexValue());
        // The status must come from the MAC-protected object with exactly two bytes; it becomes
        // the returned status in place of the outer one.
        if (protectedSw == null || protectedSw.getValue().length != 2) {
            Logger.error(logTag, "Secure messaging: TAG 0x99 must be present. Invalid response!");
            SecureSession.reset();
            throw new CardSecurityException("Secure messaging: TAG 0x99 must be present. Invalid response!");
        }

        // 3. check MAC
        TlvObject macTagObject = map.findByTag(DataTag.MAC.getHexValue());
        if (macTagObject == null) {
            Logger.error(logTag, "Secure messaging: MAC must be present!");
            SecureSession.reset();
            throw new CardSecurityException("Secure messaging: MAC must be present!");
        }
        if (macTagObject.getValue().length != 16) {
            Logger.error(logTag, "Secure messaging: MAC must be 16 bytes long!");
            SecureSession.reset();
            throw new CardSecurityException("Secure messaging: MAC must be 16 bytes long!");
        }

        // DATA || SW
        byte[] macMessage = Arrays.copyOfRange(secCommand, 0, secCommand.length - 18);
        byte[] mac = macTagObject.getValue();

        // Calculate MAC
        macMessage = HexUtils.concat(sendCounter, macMessage);
        // The MAC covers the counter plus every reply byte except the last 18, which assumes the
        // MAC object (tag, length and 16 bytes) ends the reply. For example, a 30-byte reply puts
        // 12 bytes after the counter.
        macMessage = CryptoUtils.padMessageIfUnaligned(16, macMessage);
        byte[] calculateMac = CryptoUtils.aesCmac(session.getMacKey(), macMessage);

        // check MAC
        if (!Arrays.equals(mac, calculateMac)) {
            Logger.error(logTag, "Secure messaging: Response MAC is invalid!");
            SecureSession.reset();
            throw new CardSecurityException("Secure messaging: Response MAC is invalid!");
        }

        // Padding is removed only after the MAC check passes.
        byte[] data = CryptoUtils.unpadMessage(decryptedResponseData);
        // The result is rebuilt as the data followed by the protected status, so callers see an
        // ordinary response.
        return new ResponseApdu(HexUtils.concat(data, protectedSw.getValue()));
    }
}
