/*
 * Fragment version of LocationActivity's resolution handling. The dialog is started from the host
 * activity, so the result goes to the activity's onActivityResult, with request code 994.
 */
package com.zallador.eopapp.location;

import android.content.IntentSender;

import app.logging.Logger;

import com.zallador.eopapp.fragments.BaseCardFragment;
import com.google.android.gms.common.api.ResolvableApiException;

public class LocationFragment<T extends LocationView, S extends LocationPresenter<T>> extends BaseCardFragment<T, S> implements LocationView {

    @Override
    public void onResolutionRequired(ResolvableApiException e) {
        try {
            // Because the activity is passed, the fragment's own onActivityResult is not called
            // for code 994.
            e.startResolutionForResult(getActivity(), 994);
        } catch (IntentSender.SendIntentException sendEx) {
            Logger.reportException(sendEx, false);
        }
    }
}
