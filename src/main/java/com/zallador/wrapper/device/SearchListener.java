/*
 * Receives each reader a search finds, then a signal when searching ends.
 */
package com.zallador.wrapper.device;

import com.zallador.wrapper.Reader;

public interface SearchListener {

    void onReaderFound(Reader reader);

    void onSearchFinished();
}
