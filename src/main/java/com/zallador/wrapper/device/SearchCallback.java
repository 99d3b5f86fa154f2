package com.zallador.wrapper.device;

import com.zallador.wrapper.Reader;

public interface SearchCallback {

    /** The search could not start because Bluetooth is off. */
    void onBluetoothDisabled();

    void onReaderFound(Reader reader);
}
