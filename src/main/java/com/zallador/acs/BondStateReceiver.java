package com.zallador.acs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the bond state of a Bluetooth device changes.
 */
class BondStateReceiver extends BroadcastReceiver {

    interface Listener {
        void onBondStateChanged();
    }

    private final Listener listener;

    BondStateReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onBondStateChanged();
    }
}
