package com.zallador.wrapper.device;

import com.zallador.wrapper.Reader;

/**
 * Finds the stored readers of one vendor and connects to one of them.
 */
public interface ReaderController {

    void startSearch(SearchCallback callback);

    void connect(Reader reader, ReaderSessionCallback callback);

    void disconnect();
}
