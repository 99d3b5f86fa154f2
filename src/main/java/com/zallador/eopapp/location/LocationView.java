package com.zallador.eopapp.location;

import com.google.android.gms.common.api.ResolvableApiException;

import eu.inloop.viewmodel.IView;

/**
 * Interface used for the Location handling presenters.
 *
 */
public interface LocationView extends IView {
    void onResolutionRequired(ResolvableApiException e);
}
