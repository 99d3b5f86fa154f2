package app.crypto2;

import app.crypto.codec.Crypto;

import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.macs.CMac;
import org.spongycastle.crypto.params.KeyParameter;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The symmetric primitives of mutual authentication and secure messaging.
 */
public class CryptoUtils {

    /**
     * AES in CBC mode without padding.
     *
     * @param mode {@link Cipher#ENCRYPT_MODE} or {@link Cipher#DECRYPT_MODE}
     * @param iv   the IV, or null for a zero IV
     */
    public static byte[] aesCbcCrypt(int mode, byte[] key, byte[] data, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv != null ? iv : new byte[16]));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES-CBC failed", e);
        }
    }

    /**
     * AES-CMAC (NIST SP 800-38B), 16 bytes.
     */
    public static byte[] aesCmac(byte[] key, byte[] data) {
        CMac mac = new CMac(new AESEngine());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }

    public static byte[] sha256(byte[] data) {
        return Crypto.sha256(data);
    }

    public static byte[] xorBytes(byte[] first, byte[] second) {
        byte[] out = new byte[Math.min(first.length, second.length)];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (first[i] ^ second[i]);
        }
        return out;
    }

    /**
     * ISO/IEC 9797-1 padding method 2: 80 and then zeros up to a multiple of the block size.
     */
    public static byte[] padMessage(int blockSize, byte[] data) {
        byte[] out = Arrays.copyOf(data, (data.length / blockSize + 1) * blockSize);
        out[data.length] = (byte) 0x80;
        return out;
    }

    /**
     * Method 2 padding only where the data is not a multiple of the block size already.
     */
    public static byte[] padMessageIfUnaligned(int blockSize, byte[] data) {
        return data.length % blockSize == 0 ? data : padMessage(blockSize, data);
    }

    /**
     * Strips method 2 padding; data without it, an empty array included, comes back as it is.
     */
    public static byte[] unpadMessage(byte[] data) {
        int end = data.length - 1;
        while (end >= 0 && data[end] == 0) {
            end--;
        }
        if (end >= 0 && data[end] == (byte) 0x80) {
            return Arrays.copyOf(data, end);
        }
        return data;
    }
}
