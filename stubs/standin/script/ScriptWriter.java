/*
 * Stand-in helper of the stand-in gateway: writes card scripts in the layout that
 * app.command.parse.CommandStreamParser documents and wraps them as secured scripts, signed with
 * the stand-in's RSA key (whose public half is app.crypto.PublicKeys). The real gateway's scripts
 * and key are not available.
 */
package standin.script;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public class ScriptWriter {

    public static final byte ALG_NONE = 0;
    public static final byte ALG_SHA256 = 2;
    public static final byte ALG_RSA_SHA256 = 3;

    /** Flags of an expected answer whose response is stored in the result frame. */
    public static final byte STORE = 0x01;
    private static final byte ERROR_LABEL = 0x02;

    private static final String PRIVATE_KEY = ""
            + "MIIEuwIBADANBgkqhkiG9w0BAQEFAASCBKUwggShAgEAAoIBAQCue2Y0ublCM/UKGa1AHkG58LVWwZqrBjusQNNDjxNh66v7"
            + "qN0dfW0CoSukJbvNAmm93/1aZKGDdbc6np1KK8sjMdQR/MKgSyiS+QkkTvHBfOHfNHyqBVTA+zSPHRVhcC2w6r1kVTx8rrlO"
            + "u1nwsAjPC95iQ1c+XmAv5Ahva1jtcUvriyoA+Jye3V3kkgGE1P44qNooVu4urS3sx2mobxCappSMEOCy2epmcOgNdCh4J0cQ"
            + "l+6hBf3m9oIF4+dQ6SlJBB/eLEqzrN87UhkWpVuS2CNjXPJYyoI+DlWngYJkMR3fCX67sCcxNZxEq8mHYBRfOW7k+QU0rykf"
            + "lxGhhUgnAgMBAAECggEAS2gqUkQn9BwnXS+eqBTLfBQzEuUGNr6xYG79vvdhPZMQV2lx8nJH//hut3jVUrMlxvk8ceoGwZ1I"
            + "zG1Ldgg6OSIqUIHIDWWeCfLWCBqUMfaKWaBB9mrqZ6LJYsaDfIJyRMEWi/uocgxDKuseYj55+B1dhWMsG9jGwjvPh3PB0Y/L"
            + "nwb77K/WQenRF3u0swTi/6vJk7b5LRx8EjGNhTESqSV6tl6xz8Nu43edj3bOujebUWj1zb/hy3q13zDCN9kgDCTTWFNsJE4S"
            + "iD6isGRBA9qIqi/3R3RZr64hgPlyJW29g0Mb9OHiFmdvPs4AhIF2g25XnIl/5ewsH6mTBo4tBQKBgQDldRpFrVxRG0fjozVn"
            + "1AizZj1IYqDvclfZQ/lwnC6fjHVagXsBVRrQko0kEViozvjF0REg5DuHza8UKE/EdKLBkk2ywVJ3sOhQzhT0thmD7rCFo2Gk"
            + "jgsizEHgUcow0RCjobosPhjwV7p5yEWDjfHU9GFy8ymt/lRRF+grW8WpPQKBgQDCqlDsZFDR75C7enteuxwuzDsVxQA+A1HY"
            + "QLiuTo6LRiE/gH4b3YVEYavIAZTVVyemHsqYL/huLYVCBWDSQTe2z6Vxb6wQH0JvoUIM8duNmPEvxdeGil2aVGJ+oBkq6NEV"
            + "nn++X5WkT7ZnIprfxIdloNcwOnyoXn1Hpae1LdXlMwJ/Nqywlem5FZpqhtNc5mCfsh+qepUFxAh65kpMJYkRkvLlA6vWo3qj"
            + "6Q8CkpWPiqnGnVwzuKKpjLJ2BVeVqjogjf9OhEmMXPjKYna4h5bcfZNifHVxzsQJ40DIcasLgpZOYK8orWIejyZYSKxv4+ju"
            + "ts+EaN+IDu2LKceIisxTTQKBgAnKRwecg/QK+Fx1bH73KhOwcchGgByeTh9yIdeiW8jlXgazj6QXH/ywbNNCQRn5qCTSp52/"
            + "y96+q1UGsDfiz8qB5vAtjZnB+LVkhs3f3ArjBj5A1PYPP2XjmJCFvL5Ltzg/IG2SoRQCbkoBk4hteeHClQ/34Q0Ws3ZG/og+"
            + "JePBAoGBAJX5XliGtobkc3t5AT5oriu3AbE1zfNU5JIlH7m306wTyzh99lHRKAfJC/1kAvu4SyQRNDh0KHiI6FuDFrgtO6uS"
            + "CCYxGyaRoKeJTiVHL6jWKlq1LXoxga0JpMr5wm0J7K0hf/KzVpVcZFwYjlKDBtR4xR8gqxqFSIpBoWJdatbH";

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** 'A': sends the APDU; the expected status word leads to next, anything else to error. */
    public ScriptWriter apdu(int label, byte[] apdu, byte flags, byte[] expected, int next, int error) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeBytes(body, apdu);
        writeEntries(body, flags, expected, next, error);
        return record(label, 'A', body.toByteArray());
    }

    /** 'v': asks for the PIN named for the user and sends it in the template under secure messaging. */
    public ScriptWriter verifyPin(int label, String name, byte[] template, byte[] expected, int next, int error) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeBytes(body, name.getBytes(StandardCharsets.UTF_8));
        writeBytes(body, template);
        writeEntries(body, (byte) 0, expected, next, error);
        return record(label, 'v', body.toByteArray());
    }

    /** 'E': ends the script, with success or failure. */
    public ScriptWriter end(int label, boolean success) {
        return record(label, 'E', ByteBuffer.allocate(4).putInt(success ? 0 : -1).array());
    }

    public byte[] payload() {
        return out.toByteArray();
    }

    /** The secured script: [alg][version][payload length][payload], then [signature length][signature]. */
    public static byte[] secure(byte algorithm, byte[] payload) {
        ByteArrayOutputStream script = new ByteArrayOutputStream();
        script.write(algorithm);
        script.write(1);
        writeBytes(script, payload);
        if (algorithm != ALG_NONE) {
            writeBytes(script, sign(algorithm, payload));
        }
        return script.toByteArray();
    }

    private static byte[] sign(byte algorithm, byte[] payload) {
        try {
            if (algorithm == ALG_SHA256) {
                return MessageDigest.getInstance("SHA-256").digest(payload);
            }
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(payload);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Any record: label, type and body, for the types that have no method of their own. */
    public ScriptWriter record(int label, char type, byte[] body) {
        writeInt(out, label);
        out.write(type);
        writeBytes(out, body);
        return this;
    }

    private static void writeEntries(ByteArrayOutputStream body, byte flags, byte[] expected, int next, int error) {
        body.write(flags);
        writeInt(body, expected.length + 4);
        body.write(expected, 0, expected.length);
        writeInt(body, next);
        body.write(ERROR_LABEL);
        writeInt(body, 4);
        writeInt(body, error);
    }

    private static void writeBytes(ByteArrayOutputStream stream, byte[] bytes) {
        writeInt(stream, bytes.length);
        stream.write(bytes, 0, bytes.length);
    }

    private static void writeInt(ByteArrayOutputStream stream, int value) {
        stream.write(ByteBuffer.allocate(4).putInt(value).array(), 0, 4);
    }
}
