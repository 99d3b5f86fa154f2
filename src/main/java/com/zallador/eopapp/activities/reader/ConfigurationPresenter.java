/*
 * Fetches the latest signed configuration when created and stores its version and minimum app
 * version in the trust store. After every reply or error, it checks the stored minimum with
 * ViewUtils.isMinVersionSupported. A failed check is sent to the bound router as
 * navigateToUnsupported, or kept in finishRequested for a screen to read later.
 */
package com.zallador.eopapp.activities.reader;

import android.content.Context;
import android.os.Bundle;

import app.config.signing.error.base.SdkException;
import app.config.signing.listener.PayloadListener;
import app.config.signing.payload.SignedConfig;
import app.config.response.ConfigurationResponse;
import app.config.request.RequestType;
import app.config.request.SignedConfigurations;
import app.trust.prefs.PrefTrustStore;
import app.logging.Logger;

import com.zallador.eop.conf.network.handler.ConfigurationHandler;
import com.zallador.eopapp.EopApplication;
import com.zallador.eopapp.activities.reader.view.ConfigurationRouter;
import com.zallador.eopapp.preferences.PreferenceKey;
import com.zallador.eopapp.preferences.ServerUrl;
import com.zallador.eopapp.util.ViewUtils;
import com.zallador.wrapper.ReaderManager;

import eu.inloop.viewmodel.AbstractViewModel;

public class ConfigurationPresenter extends AbstractViewModel<ConfigurationRouter> implements PayloadListener {

    private static final String LOG_TAG = ConfigurationPresenter.class.getSimpleName();

    private ReaderManager readerManager;
    /**
     * Set when the minimum version check fails, and never cleared in this class.
     */
    private boolean finishRequested = false;
    private PrefTrustStore configStorage;
    private void handleVersionCheck() {
        if (!ViewUtils.isMinVersionSupported(configStorage)){
            finishRequested = true;
            // with no view bound the flag stays set, and the screen reads it on its next resume
            if (getView() != null) {
                getView().navigateToUnsupported();
            }
        }
    }
    /**
     * A view must have been bound first, because readerManager is only assigned in onBindView.
     */
    public boolean isReaderReady() {
        return readerManager.hasReaders();
    }
    public boolean isFinishRequested() { return finishRequested; }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        configStorage = PrefTrustStore.getInstance(EopApplication.getInstance());
        // Defaults to 0.0 when no configuration has been stored yet.
        String configVersion = configStorage.getString(PreferenceKey.CONFIG_VERSION.name(), "0.0");
        // This presenter is passed in as the listener, so the reply comes back through onPayload
        // or onError.
        ConfigurationHandler.newInstance(this).getLastConfiguration(ServerUrl.of("https://config.service.example/"),
                "APP_ID_PLACEHOLDER", "2", configVersion);
    }

    @Override
    public void onBindView(ConfigurationRouter view) {
        super.onBindView(view);

        if (readerManager == null) {
            // The bound view must be a Context, such as an Activity, or the cast throws; the
            // manager is fetched only on the first bind.
            readerManager = ReaderManager.getInstance((Context) view);
        }
    }

    @Override
    public void onPayload(SignedConfigurations signedConfigurations) {
        Logger.debug(LOG_TAG,"onConfigurationsReceived");

        // A 204 status carries no configurations, so only the check runs, against the previously
        // stored minimum.
        if (signedConfigurations.getStatusCode() != 204) {
            for (SignedConfig config : signedConfigurations.getConfigurations()) {
                // Each configuration overwrites both stored values, so the last one in the list
                // wins; an empty list with a non-204 status runs no check at all.
                configStorage.putString(PreferenceKey.CONFIG_VERSION.name(),
                        config.getPayload().getVersion());
                String minVersion = ((ConfigurationResponse) config.getPayload().getResponse()).getString("RequiredMinAppVersion", "2825");
                configStorage.putString(PreferenceKey.MIN_VERSION.name(), minVersion);
                handleVersionCheck();
            }
        } else {
            handleVersionCheck();
        }
    }

    @Override
    public void onError(int i, RequestType requestType, SdkException e) {
        Logger.warning(LOG_TAG,"onError");
        Logger.reportException(e, false);
        // The check still runs on failure, using the minimum stored earlier or the default.
        handleVersionCheck();
    }
}
