/*
 * Stand-in for the authentication gateway (a sign-in service that cannot be reached from here):
 * POST authgtw/authentication/{mw_id}/init answers the WYSIWYS details and a card script (select
 * the applet, verify the PIN under secure messaging, end label) signed with the stand-in RSA key;
 * POST .../process reads the result frame and finishes with result 1 only when the card's answers
 * in it say so; PUT .../cancel ends the session. Unknown sessions get 404, expired ones 408. The
 * WYSIWYS lines, the sessions and the expiry are its settings.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.zallador.wrapper.HexUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.script.ScriptWriter;

public class StandInGateway {

    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final int VERIFY_LABEL = 0x76000001;
    private static final byte[] SELECT = HexUtils.fromHex("00A4040C09D20310010001000202");
    /** VERIFY with room for the longest PIN the keypad takes (10 digits), padded with FF. */
    private static final byte[] VERIFY = HexUtils.fromHex("002000010AFFFFFFFFFFFFFFFFFFFF");

    private String title = "Sign in to the portal";
    private final Map<String, String> details = new LinkedHashMap<>();
    private long lifetimeMillis = 5 * 60 * 1000;

    /** Sessions by mw_id, with their expiry time. */
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** What each session ended with: "success", "failure" or "cancelled". */
    private final Map<String, String> outcomes = new ConcurrentHashMap<>();

    public StandInGateway() {
        details.put("Service", "Example portal");
        details.put("Level of assurance", "High");
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetails(Map<String, String> lines) {
        details.clear();
        details.putAll(lines);
    }

    public void setLifetimeMillis(long lifetimeMillis) {
        this.lifetimeMillis = lifetimeMillis;
    }

    /** Opens a session that a link with this mw_id can use. */
    public void addSession(String mwId) {
        sessions.put(mwId, System.currentTimeMillis() + lifetimeMillis);
    }

    public String getOutcome(String mwId) {
        return outcomes.get(mwId);
    }

    void handle(HttpExchange exchange, String[] path) throws IOException {
        // authgtw/authentication/{mw_id}/{init|process|cancel}
        if (path.length != 4) {
            StandInServer.send(exchange, 404, null);
            return;
        }
        String mwId = path[2];
        String action = path[3];
        Long expiry = sessions.get(mwId);
        if (expiry == null) {
            StandInServer.send(exchange, 404, error("Unknown session."));
            return;
        }
        if (expiry < System.currentTimeMillis()) {
            StandInServer.send(exchange, 408, error("Session expired."));
            return;
        }
        try {
            String method = exchange.getRequestMethod();
            if ("init".equals(action) && "POST".equals(method)) {
                StandInServer.send(exchange, 200, init(expiry));
            } else if ("process".equals(action) && "POST".equals(method)) {
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                boolean success = succeeded(Base64.getUrlDecoder().decode(request.getString("authScriptResult")));
                outcomes.put(mwId, success ? "success" : "failure");
                sessions.remove(mwId);
                StandInServer.send(exchange, 200, new JSONObject().put("isFinished", true)
                        .put("authenticationResult", success ? 1 : 0).put("expiration", format(expiry)).toString());
            } else if ("cancel".equals(action) && "PUT".equals(method)) {
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                outcomes.put(mwId, "cancelled");
                sessions.remove(mwId);
                StandInServer.send(exchange, 200, new JSONObject().put("errCode", request.optInt("errCode"))
                        .put("errMessage", request.optString("errMessage")).toString());
            } else {
                StandInServer.send(exchange, 405, error("Method not allowed."));
            }
        } catch (JSONException | IllegalArgumentException e) {
            StandInServer.send(exchange, 400, error("Bad request."));
        }
    }

    private String init(long expiry) throws JSONException {
        byte[] script = ScriptWriter.secure(ScriptWriter.ALG_RSA_SHA256, new ScriptWriter()
                .apdu(0x41000001, SELECT, (byte) 0, OK, VERIFY_LABEL, 0x45000002)
                .verifyPin(VERIFY_LABEL, "PIN", VERIFY, OK, 0x45000001, 0x45000002)
                .end(0x45000000, false)
                .end(0x45000001, true)
                .end(0x45000002, false)
                .payload());
        JSONArray lines = new JSONArray();
        for (Map.Entry<String, String> line : details.entrySet()) {
            lines.put(new JSONObject().put("label", line.getKey()).put("value", line.getValue()));
        }
        return new JSONObject()
                .put("authScript", Base64.getUrlEncoder().encodeToString(script))
                .put("wysiwys", new JSONObject().put("title", title).put("detail", lines))
                .put("expiration", format(expiry))
                .toString();
    }

    /**
     * The frame is [alg:1][flag:1][len:int][end result:4][len:int][tag:4 len:int data]*[len:int][SHA-256 of
     * the container]. It succeeds when the digest holds, the script ended with success and the card
     * answered 9000 to the PIN verification.
     */
    static boolean succeeded(byte[] frame) {
        ByteBuffer in = ByteBuffer.wrap(frame);
        in.position(2);
        byte[] container = new byte[in.getInt()];
        in.get(container);
        byte[] digest = new byte[in.getInt()];
        in.get(digest);
        try {
            if (!Arrays.equals(digest, MessageDigest.getInstance("SHA-256").digest(container))) {
                return false;
            }
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
        ByteBuffer entries = ByteBuffer.wrap(container);
        if (entries.getInt() != 0) {
            return false;
        }
        entries.getInt();
        while (entries.hasRemaining()) {
            int tag = entries.getInt();
            byte[] data = new byte[entries.getInt()];
            entries.get(data);
            if (tag == VERIFY_LABEL && Arrays.equals(data, OK)) {
                return true;
            }
        }
        return false;
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(time));
    }

    private static String error(String message) {
        return "{\"message\":\"" + message + "\"}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
