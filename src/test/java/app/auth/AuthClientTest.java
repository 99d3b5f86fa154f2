package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.auth.callback.AuthClient;
import app.auth.callback.CancelCallback;
import app.auth.callback.InitCallback;
import app.auth.callback.ProcessCallback;
import app.pin.message.CommandFrame;
import app.pin.message.ContainerMessage;
import app.pin.message.LengthPrefixedData;
import app.pin.message.PrefixedContainer;
import app.pin.message.TaggedEntry;
import app.pin.model.HashAlgorithm;
import app.pin.protocol.Info;
import app.crypto.codec.Crypto;
import app.pinning.CertificatePin;
import app.pinning.parse.JsonPinParser;
import app.script.decode.ScriptDecoder;
import app.secure.script.ScriptVerifier;

import com.zallador.eopapp.preferences.ServerUrl;
import com.zallador.eopsdk.network.api.models.error.ApiError;
import com.zallador.eopsdk.network.api.models.requestbody.CancelRequest;
import com.zallador.eopsdk.network.api.models.requestbody.DeviceInfo;
import com.zallador.eopsdk.network.api.models.response.Cancel;
import com.zallador.eopsdk.network.api.models.response.Init;
import com.zallador.eopsdk.network.api.models.response.Process;
import com.zallador.wrapper.HexUtils;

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

    private AuthClient client(String keyAlias, String pinnedHash) throws Exception {
        server = new StandInServer(new StandInConfigService(), gateway, keyAlias);
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        String hash = pinnedHash != null ? pinnedHash : server.getCertificateHash();
        List<CertificatePin> pins = Collections.singletonList(CertificatePin.create(
                ServerUrl.host("https://auth.example"), "1.0", "[\"" + hash + "\"]", new JsonPinParser()));
        return new AuthClient(ServerUrl.of("https://auth.example"), pins);
    }

    @After
    public void stop() {
        System.clearProperty(ServerUrl.PROPERTY);
        server.stop();
    }

    /** Records the one answer of a call. */
    private static class Recorder implements InitCallback, ProcessCallback, CancelCallback {
        private final CountDownLatch done = new CountDownLatch(1);
        private Object answer;

        @Override
        public void onInit(Init init) {
            answer(init);
        }

        @Override
        public void onProcess(Process process) {
            answer(process);
        }

        @Override
        public void onCancel(Cancel cancel) {
            answer(cancel);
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
            answer = value;
            done.countDown();
        }
    }

    /** Waits for the callback, which comes on the main thread. */
    private static void await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 1500 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
    }

    /** A recorder for the next call. */
    private Recorder recorder() {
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

    /** The frame that ScriptTask builds: the end result and the card's answer to the PIN check. */
    private static CommandFrame frame(String endResult, String pinAnswer) {
        ContainerMessage container = new ContainerMessage();
        container.setHeader(HexUtils.fromHex(endResult));
        container.addEntry(new TaggedEntry(new Info(HexUtils.fromHex("76000001")), HexUtils.fromHex(pinAnswer)));
        return new CommandFrame(HashAlgorithm.ALG_SHA256, (byte) 0, new PrefixedContainer(container),
                new LengthPrefixedData(Crypto.digest(container.toBytes())));
    }

    @Test
    public void initGivesTheDetailLinesAndAVerifiableScript() throws Exception {
        gateway.addSession("mw1");
        client("standin", null).initAuth("mw1", device(), recorder());

        Init init = (Init) await();
        assertEquals(2, init.getWysiwys().getDetails().size());
        assertEquals("Example portal", init.getWysiwys().getDetails().get(0).getValue());
        assertNotNull(ScriptVerifier.verify(ScriptDecoder.decodeAuthScript(init.getAuthScript())));
    }

    @Test
    public void processFinishesWithTheResultTheFrameShows() throws Exception {
        gateway.addSession("ok");
        gateway.addSession("bad");
        AuthClient client = client("standin", null);

        client.processAuth("ok", frame("00000000", "9000"), recorder());
        Process success = (Process) await();
        assertTrue(success.isFinished());
        assertEquals(1, success.getAuthenticationResult());

        client.processAuth("bad", frame("00000000", "63C2"), recorder());
        assertEquals(0, ((Process) await()).getAuthenticationResult());
    }

    @Test
    public void cancelIsAnswered() throws Exception {
        gateway.addSession("mw2");
        client("standin", null).cancelAuth("mw2", CancelRequest.CanceledReason.USER_ABORT, recorder());

        assertTrue(await() instanceof Cancel);
        assertEquals("cancelled", gateway.getOutcome("mw2"));
    }

    @Test
    public void anExpiredSessionReachesOnApiErrorWith408() throws Exception {
        gateway.setLifetimeMillis(-1000);
        gateway.addSession("old");
        client("standin", null).initAuth("old", device(), recorder());

        assertEquals(408, ((ApiError) await()).getStatusCode());
    }

    @Test
    public void aGatewayOutsideTheTrustListIsRefused() throws Exception {
        StandInServer trusted = new StandInServer(new StandInConfigService(), gateway, "standin");
        String otherHash = trusted.getCertificateHash();
        trusted.stop();
        gateway.addSession("mw3");
        client("untrusted", otherHash).initAuth("mw3", device(), recorder());

        assertTrue(await() instanceof Exception);
    }

    @Test
    public void theSameGatewayPassesWithItsHashInTheTrustList() throws Exception {
        gateway.addSession("mw4");
        client("untrusted", null).initAuth("mw4", device(), recorder());

        assertTrue(await() instanceof Init);
    }
}
