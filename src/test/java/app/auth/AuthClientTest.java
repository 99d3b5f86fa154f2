package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.auth.callback.AuthClient;
import app.auth.callback.InitCallback;
import app.pinning.CertificatePin;
import app.pinning.parse.JsonPinParser;

import com.zallador.eopapp.preferences.ServerUrl;
import com.zallador.eopsdk.network.api.models.error.ApiError;
import com.zallador.eopsdk.network.api.models.requestbody.DeviceInfo;
import com.zallador.eopsdk.network.api.models.response.Init;

import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInConfigService;
import standin.server.StandInGateway;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthClientTest {

    private final StandInGateway gateway = new StandInGateway();
    private StandInServer server;
    private Recorder current;

    /**
     * With a null pinnedHash the live server's own certificate hash is pinned; otherwise the given
     * hash is pinned, so a test can pin a certificate the server does not present.
     */
    private AuthClient client(String keyAlias, String pinnedHash) throws Exception {
        server = new StandInServer(new StandInConfigService(), gateway, keyAlias);
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        String hash = pinnedHash != null ? pinnedHash : server.getCertificateHash();
        // The trust list is a JSON array holding the one quoted hash, read by JsonPinParser.
        List<CertificatePin> pins = Collections.singletonList(CertificatePin.create(
                ServerUrl.host("https://auth.example"), "1.0", "[\"" + hash + "\"]", new JsonPinParser()));
        return new AuthClient(ServerUrl.of("https://auth.example"), pins);
    }

    @After
    public void stop() {
        // System properties are process-wide, so the one set in client is removed here.
        System.clearProperty(ServerUrl.PROPERTY);
        // server is only set inside client, so every test must call client before this runs.
        server.stop();
    }

    /** Records the one answer of a call. */
    private static class Recorder implements InitCallback {
        /**
         * Counted down once by answer, so await returns after the first callback, whatever its
         * kind.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private Object answer;

        @Override
        public void onInit(Init init) {
            answer(init);
        }

        @Override
        public void onApiError(ApiError apiError) {
            answer(apiError);
        }

        @Override
        public void onException(Exception e) {
            answer(e);
        }

        private void answer(Object value) {
            // The answer is stored before countDown, so a thread released by the latch sees the
            // value.
            answer = value;
            done.countDown();
        }
    }

    /** Waits for the callback, which comes on the main thread. */
    private static void await(CountDownLatch latch) throws InterruptedException {
        // Up to 1500 rounds of about 10 ms, roughly 15 seconds. Each round idles the main looper
        // because under Robolectric posted callbacks wait there until it is idled.
        for (int i = 0; i < 1500 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
    }

    /** A recorder for the next call. */
    private Recorder recorder() {
        // Each call gets a fresh recorder, so an await cannot see an earlier call's answer.
        current = new Recorder();
        return current;
    }

    /** @return the answer to the last call */
    private Object await() throws InterruptedException {
        await(current.done);
        return current.answer;
    }

    private static DeviceInfo device() {
        return new DeviceInfo("YOUR_APP_ID", "1.0.3", "15", "robolectric");
    }

    /** The gateway's certificate is one the device trusts, but not the one in the trust list. */
    @Test
    public void aGatewayOutsideTheTrustListIsRefused() throws Exception {
        // A second server with another alias only supplies a hash that the first server's
        // certificate will not match. It is stopped at once.
        StandInServer other = new StandInServer(new StandInConfigService(), gateway, "untrusted");
        String otherHash = other.getCertificateHash();
        other.stop();
        // Registers the session id that initAuth then passes to the gateway.
        gateway.addSession("mw3");
        // The server uses alias standin but the pin holds the other hash, so the check fails and
        // the answer must be an Exception rather than an Init or ApiError.
        client("standin", otherHash).initAuth("mw3", device(), recorder());

        assertTrue(await() instanceof Exception);
    }

    @Test
    public void theSameGatewayPassesWithItsHashInTheTrustList() throws Exception {
        gateway.addSession("mw4");
        // A null pin makes client pin this server's own hash, so the call gets through and returns
        // an Init.
        client("untrusted", null).initAuth("mw4", device(), recorder());

        assertTrue(await() instanceof Init);
    }
}
