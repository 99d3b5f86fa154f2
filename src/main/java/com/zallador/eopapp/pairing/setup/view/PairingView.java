/*
 * Callbacks PairingPresenter uses to report discovery and pairing outcomes; isFirst is true when
 * the found list holds exactly one reader.
 */
package com.zallador.eopapp.pairing.setup.view;

import com.zallador.eopapp.location.LocationView;
import com.zallador.wrapper.Reader;

public interface PairingView extends LocationView {

    void showInitFailed();

    void showReaderPaired(Reader reader);

    void showReaderAdded(Reader reader, boolean isFirst);

    void showBluetoothDisabled();

    void showBluetoothUnavailable();

    void showPairingTimeout();

    void hidePairingProgress();
}
