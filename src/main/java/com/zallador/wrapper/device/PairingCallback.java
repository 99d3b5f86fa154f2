/*
 * Delivers the reader once pairing succeeds, or the exception when it fails.
 */
package com.zallador.wrapper.device;

import com.zallador.wrapper.Reader;

public interface PairingCallback {

    void onPaired(Reader reader);

    void onError(Exception e);
}
