package com.zallador.eopapp.location;

import com.google.android.gms.common.api.ResolvableApiException;

import d.a.a.b_2;

/**
 * Interface used for the Location handling presenters.
 *
 */
public interface LocationView extends b_2 {
    void onDiscoveryReady(ResolvableApiException e);
}
