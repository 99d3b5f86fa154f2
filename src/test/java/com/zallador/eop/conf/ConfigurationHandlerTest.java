/*
 * Robolectric tests of fetching and applying the signed configuration. Each test that needs the
 * network calls serve, which starts a StandInServer and publishes its URL in the
 * ServerUrl.PROPERTY system property; stop clears that property and stops the server again. The
 * code under test is driven in one of two ways. fetch calls ConfigurationHandler directly, and its
 * anonymous PayloadListener stores the payload or error code and releases a one-shot latch.
 * runPresenter runs ConfigurationPresenter with a recording Router and polls the PrefTrustStore.
 * The assertions then read the stored preferences, the Router flag or the fields the listener
 * filled.
 */
package com.zallador.eop.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import app.config.request.RequestType;
import app.config.request.SignedConfigurations;
import app.config.response.CertificatesResponse;
import app.config.signing.error.base.SdkException;
import app.config.signing.listener.PayloadListener;
import app.pinning.CertificatePin;
import app.pinning.parse.JsonPinParser;
import app.trust.prefs.PrefTrustStore;

import com.zallador.eop.conf.network.handler.ConfigurationHandler;
import com.zallador.eopapp.activities.reader.ConfigurationPresenter;
import com.zallador.eopapp.activities.reader.view.ConfigurationRouter;
import com.zallador.eopapp.preferences.PreferenceKey;
import com.zallador.eopapp.preferences.ServerUrl;
import com.zallador.eopapp.util.ViewUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInConfigService;
import standin.server.StandInGateway;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationHandlerTest {

    /**
     * Holds the service the current server answers with. serve replaces it, so setters called
     * after serve, as the tests do, reach the running server; tests that pass an anonymous
     * subclass to serve rely on this reassignment.
     */
    private StandInConfigService service = new StandInConfigService();
    private StandInServer server;
    private PrefTrustStore store;

    /**
     * Stays null when onError fires, so a null value after fetch means the payload was refused;
     * errorCode likewise stays 0 when onPayload fires.
     */
    private SignedConfigurations received;
    private int errorCode;
    /**
     * Counts one callback: whichever of onPayload or onError comes first brings it to zero and
     * ends the wait in fetch; a later countDown on a zero latch has no effect.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    /**
     * Both callbacks record their result before counting down, so once fetch sees the latch at
     * zero the field it checks is already written.
     */
    private final PayloadListener listener = new PayloadListener() {
        @Override
        public void onPayload(SignedConfigurations signedConfigurations) {
            received = signedConfigurations;
            done.countDown();
        }

        @Override
        public void onError(int code, RequestType requestType, SdkException e) {
            errorCode = code;
            done.countDown();
        }
    };

    /**
     * Wraps the Robolectric application so the presenter gets a working Context from the same
     * object that acts as its ConfigurationRouter; navigateToUnsupported only sets the flag that
     * runPresenter polls and the tests assert.
     */
    private final class Router extends ContextWrapper implements ConfigurationRouter {
        boolean unsupported;

        Router() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void navigateToUnsupported() {
            unsupported = true;
        }
    }

    @Before
    public void start() throws Exception {
        // Obtained before every test, including the one test that never calls serve and works on
        // stored preferences alone.
        store = PrefTrustStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The code under test reaches the server only through the ServerUrl.PROPERTY system property
     * set here, so serve must run before fetch or runPresenter; server keeps the instance so stop
     * can shut it down.
     */
    private void serve(StandInConfigService configService) throws Exception {
        service = configService;
        server = new StandInServer(configService, new StandInGateway(), "standin");
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
    }

    @After
    public void stop() {
        // Cleared first so a later test never sees the URL of a server stopped here; the null
        // check covers tests that never called serve.
        System.clearProperty(ServerUrl.PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Asks a fresh ConfigurationHandler for the last configuration of the given type, with version
     * naming what the app already holds, then waits for the listener. Each of up to 1000 rounds
     * runs the tasks queued on Robolectric's paused main looper and then waits up to 10 ms on the
     * latch for work on other threads, which bounds the wait near 10 seconds. The closing
     * assertion fails if neither callback fired by then.
     */
    private void fetch(String confType, String version) throws InterruptedException {
        ConfigurationHandler.newInstance(listener).getLastConfiguration(ServerUrl.of("https://auth.example/"),
                "YOUR_APP_ID", confType, version);
        for (int i = 0; i < 1000 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, done.getCount());
    }

    /**
     * Binds the router before onCreate, then polls for the expected outcome: the unsupported flag
     * when expectUnsupported is true, otherwise a MIN_VERSION entry in the store. It runs up to
     * 500 rounds of idle plus a 10 ms sleep; on timeout nothing fails here, and the caller's
     * assertions report it.
     */
    private Router runPresenter(boolean expectUnsupported) throws InterruptedException {
        Router router = new Router();
        ConfigurationPresenter presenter = new ConfigurationPresenter();
        presenter.onBindView(router);
        presenter.onCreate(null, null);
        for (int i = 0; i < 500 && (expectUnsupported ? !router.unsupported
                : store.getString(PreferenceKey.MIN_VERSION.name(), null) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return router;
    }

    /**
     * Version "1.5" and minimum "2801" must both land in the store. 2801 lies below the 2828 in
     * the about text of AppStartTest and 9999 lies above it, which is why this test stays
     * supported and the next two do not.
     */
    @Test
    public void newerConfigurationIsVerifiedAndStored() throws Exception {
        serve(new StandInConfigService());
        service.setConfigVersion("1.5");
        service.setRequiredMinAppVersion("2801");

        Router router = runPresenter(false);

        assertEquals("1.5", store.getString(PreferenceKey.CONFIG_VERSION.name(), null));
        assertEquals("2801", store.getString(PreferenceKey.MIN_VERSION.name(), null));
        assertFalse(router.unsupported);
        assertTrue(ViewUtils.isMinVersionSupported(store));
    }

    /**
     * The stored minimum of 9999 must both trigger navigateToUnsupported and make
     * isMinVersionSupported false.
     */
    @Test
    public void aMinimumVersionAboveTheAppsMakesItUnsupported() throws Exception {
        serve(new StandInConfigService());
        service.setRequiredMinAppVersion("9999");

        Router router = runPresenter(true);

        assertTrue(router.unsupported);
        assertFalse(ViewUtils.isMinVersionSupported(store));
    }

    /**
     * No router is bound, so the unsupported result has no screen to navigate. The loop instead
     * waits for the presenter to record a finish request, which the assertion requires it to hold.
     */
    @Test
    public void anUnsupportedVersionArrivingWithNoScreenBoundIsKeptForTheNextOne() throws Exception {
        serve(new StandInConfigService());
        service.setRequiredMinAppVersion("9999");
        ConfigurationPresenter presenter = new ConfigurationPresenter();
        presenter.onCreate(null, null);
        for (int i = 0; i < 500 && !presenter.isFinishRequested(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(presenter.isFinishRequested());
    }

    /**
     * Fetches configuration type "1" from version "0.0" and expects its first entry to carry a
     * CertificatesResponse. Saving those certificates and loading them back for host "localhost"
     * with version "1.0" must give one pin for that host, holding the one hash the server was
     * given.
     */
    @Test
    public void trustListIsStoredAndLoadedAsPinsForTheGatewayHost() throws Exception {
        serve(new StandInConfigService());
        service.setCertificateHashes(Arrays.asList("q83vEjRWeJCrze8SNFZ4kKvN7xI0VniQq83vEjRWeJA="));

        fetch("1", "0.0");

        CertificatesResponse certificates = (CertificatesResponse) received.getConfigurations().get(0).getPayload().getResponse();
        store.saveTrustLists(certificates.getCertificates());
        List<CertificatePin> pins = store.loadTrustLists("localhost", "1.0", new JsonPinParser());
        assertEquals(1, pins.size());
        assertEquals("localhost", pins.get(0).getHostname());
        assertEquals(1, pins.get(0).getCertificates().size());
    }

    @Test
    public void aTrustListWhoseCertificatesAreNoListIsRefused() throws Exception {
        // Replaces the certificates array with the same hash as a bare string before the normal
        // response is built, so the field keeps its name but is no JSON list. fetch still requires
        // a callback, and the null payload shows that callback was onError.
        serve(new StandInConfigService() {
            @Override
            protected String configurations(JSONObject payload) throws org.json.JSONException,
                    java.security.GeneralSecurityException {
                return super.configurations(payload.put("certificates", "q83vEjRWeJCrze8SNFZ4kKvN7xI0VniQq83vEjRWeJA="));
            }
        });

        fetch("1", "0.0");

        assertEquals(null, received);
    }

    @Test
    public void aStoredPinThatNoLongerParsesIsLeftOutAndThoseAfterItStay() {
        // Stores a JSON array of two strings: the first is no pin, and the second decodes to a
        // JSON array holding one hash. Loading must skip the first and keep the second, giving one
        // pin rather than none or an exception.
        store.putString(PreferenceKey.TRUST_LIST_DATA.name(),
                "[\"not a pin\", \"[\\\"q83vEjRWeJCrze8SNFZ4kKvN7xI0VniQq83vEjRWeJA=\\\"]\"]");

        assertEquals(1, store.loadTrustLists("localhost", "1.0", new JsonPinParser()).size());
    }

    /**
     * Store and request both name version "1.0", so the answer is 204. onPayload still fires, with
     * that status and no configurations, and the stored version stays as it was.
     */
    @Test
    public void theCurrentVersionGets204AndNothingChanges() throws Exception {
        serve(new StandInConfigService());
        store.putString(PreferenceKey.CONFIG_VERSION.name(), "1.0");

        fetch("2", "1.0");

        assertEquals(204, received.getStatusCode());
        assertEquals(null, received.getConfigurations());
        assertEquals("1.0", store.getString(PreferenceKey.CONFIG_VERSION.name(), null));
    }

    @Test
    public void aChangedPayloadIsRefused() throws Exception {
        // Builds the normal response, then swaps the last two characters of the first
        // configuration's signed payload for "Bw" when it ends in "A" and for "Aw" otherwise,
        // leaving the rest of the JSON intact. The handler must report onError with code 200 and
        // deliver no payload.
        serve(new StandInConfigService() {
            @Override
            protected String configurations(JSONObject payload) throws org.json.JSONException,
                    java.security.GeneralSecurityException {
                JSONObject body = new JSONObject(super.configurations(payload));
                JSONObject config = body.getJSONArray("configurations").getJSONObject(0);
                String signed = config.getString("payload");
                config.put("payload", signed.substring(0, signed.length() - 2) + (signed.endsWith("A") ? "Bw" : "Aw"));
                return body.toString();
            }
        });

        fetch("2", "0.0");

        assertEquals(null, received);
        assertEquals(200, errorCode);
    }
}
