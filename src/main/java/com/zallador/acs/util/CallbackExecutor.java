package com.zallador.acs.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs callbacks (the readers' and the HTTP clients') one after another on the main thread, in
 * the order they come.
 */
public final class CallbackExecutor implements Executor {

    private static final CallbackExecutor INSTANCE = new CallbackExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CallbackExecutor() {
    }

    public static CallbackExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }
}
