/*
 * Marker view for the pairing type screen, adding nothing to LocationView.
 */
package com.zallador.eopapp.pairing.setup.view;

import com.zallador.eopapp.location.LocationView;

public interface PairingTypeView extends LocationView {
}
