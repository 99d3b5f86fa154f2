/*
 * Presenter that reads the ConnectionType from the "type" argument at creation and returns it to
 * its view; args must be non-null, as it is read without a check.
 */
package com.zallador.eopapp.pairing.setup;

import android.os.Bundle;

import com.zallador.eopapp.location.LocationPresenter;
import com.zallador.eopapp.pairing.ReaderPairing.ConnectionType;
import com.zallador.eopapp.pairing.setup.view.PairingTypeView;

public class PairingTypeFragment extends LocationPresenter<PairingTypeView> {

    private ConnectionType type;

    @Override
    public void onCreate(Bundle args, Bundle savedInstanceState) {
        super.onCreate(args, savedInstanceState);

        type = (ConnectionType) args.getSerializable("type");
    }

    public ConnectionType getType() {
        return type;
    }
}
