/*
 * Runs the request that cancels an auth session for the session id taken from the fragment
 * arguments, then reports the outcome to the bound CancelView. onCreate must run before
 * cancelSession, because that is where the id is read. cancelSession builds a new AuthClient on
 * each call, using trust lists loaded from PrefTrustStore for the server host. It passes an
 * anonymous CancelCallback whose three branches each end in one view callback: success calls
 * onCancelSuccess, while an API error or an exception calls onCancelError.
 */
package com.zallador.eopapp.fragments.cancel;

import eu.inloop.viewmodel.AbstractViewModel;
import android.os.Bundle;

import app.logging.Logger;

import com.zallador.eopapp.EopApplication;
import com.zallador.eopapp.preferences.PreferenceKey;
import com.zallador.eopapp.preferences.ServerUrl;
import com.zallador.eopapp.fragments.cancel.view.CancelView;
import com.zallador.eopsdk.network.api.models.error.ApiError;
import com.zallador.eopsdk.network.api.models.requestbody.CancelRequest;
import com.zallador.eopsdk.network.api.models.response.Cancel;

import app.auth.callback.AuthClient;
import app.auth.callback.CancelCallback;
import app.pinning.parse.JsonPinParser;
import app.trust.prefs.PrefTrustStore;

public class CancelSessionPresenter extends AbstractViewModel<CancelView> {

    private static final String TAG = CancelSessionPresenter.class.getSimpleName();

    /**
     * Session to cancel, read from the "mwId" argument; it stays null if that argument is absent.
     */
    private String sessionId;

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);

        // The arguments bundle is dereferenced directly, so the presenter must be created with
        // arguments.
        this.sessionId = arguments.getString("mwId");
    }

    /**
     * Cancel auth session.
     */
    public void cancelSession() {
        // Trust lists are keyed by the server host and the stored TRUSTLIST_VERSION preference,
        // which falls back to "0.0" when none has been saved.
        PrefTrustStore prefTrustStore = PrefTrustStore.getInstance(EopApplication.getInstance());

        // A fresh client is built on every cancel, so trust list changes saved since the last call
        // are picked up.
        AuthClient authClient = new AuthClient(
                ServerUrl.of("https://auth.service.example"),
                prefTrustStore.loadTrustLists(
                        ServerUrl.host("https://auth.service.example"),
                        prefTrustStore.getString(PreferenceKey.TRUSTLIST_VERSION.name(), "0.0"),
                        new JsonPinParser()
                )
        );

        // The reason sent is always USER_ABORT; whatever the response holds, only which callback
        // fires is passed on to the view.
        authClient.cancelAuth(sessionId,
                CancelRequest.CanceledReason.USER_ABORT,
                new CancelCallback() {
                    @Override
                    public void onCancel(Cancel cancelResponse) {
                        Logger.debug(TAG, "cancel -> onCancel");
                        getView().onCancelSuccess();
                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        Logger.debug(TAG, "cancel -> onApiError");
                        // API errors log their status code and message before the view is told;
                        // exceptions are reported through Logger instead.
                        Logger.debug(TAG, "status code: " + apiError.getStatusCode() +
                                " message: " + apiError.getMessage());
                        getView().onCancelError();
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.debug(TAG, "cancel -> onError");
                        Logger.reportException(e,false);
                        getView().onCancelError();
                    }
                });
    }
}
