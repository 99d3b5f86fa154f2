/*
 * When its presenter finds that location settings can be fixed by the user, this base activity
 * starts the Play services resolution dialog. The outcome returns to this activity's
 * onActivityResult with request code 994.
 */
package com.zallador.eopapp.location;

import android.content.IntentSender;

import app.logging.Logger;

import com.google.android.gms.common.api.ResolvableApiException;

import eu.inloop.viewmodel.base.ViewModelBaseActivity;

/**
 * Base activity which resolves the location settings problems reported by its presenter.
 *
 */
public class LocationActivity<T extends LocationView, S extends LocationPresenter<T>> extends ViewModelBaseActivity<T, S> implements LocationView {

    @Override
    public void onResolutionRequired(ResolvableApiException e) {
        try {
            // 994 is the request code that onActivityResult will see for this dialog's outcome.
            e.startResolutionForResult(LocationActivity.this, 994);
        } catch (IntentSender.SendIntentException sendEx) {
            // A failed launch is logged through Logger and nothing else happens, so the settings
            // stay unresolved.
            Logger.reportException(sendEx, false);
        }
    }
}
