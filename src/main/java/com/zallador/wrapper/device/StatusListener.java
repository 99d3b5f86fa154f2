package com.zallador.wrapper.device;

public interface StatusListener {

    /** @param percent the reader's battery level */
    void onStatusChanged(int percent);

    void onError(Exception e);
}
