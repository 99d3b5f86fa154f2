package com.zallador.wrapper.device;

import com.zallador.wrapper.Reader;

/**
 * Finds readers of one vendor that are not paired yet, pairs and renames them.
 */
public interface ReaderDiscovery {

    boolean startSearching(SearchListener listener);

    void stopSearching();

    void pairWithReader(Reader reader, PairingCallback callback);

    Reader changedDeviceName(Reader reader, String name);
}
