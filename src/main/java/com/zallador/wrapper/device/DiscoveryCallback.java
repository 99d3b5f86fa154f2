/*
 * Delivers a ready reader discovery, or the error that stopped building it.
 */
package com.zallador.wrapper.device;

public interface DiscoveryCallback {

    void onDiscoveryReady(ReaderDiscovery discovery);

    void onError(Exception e);
}
