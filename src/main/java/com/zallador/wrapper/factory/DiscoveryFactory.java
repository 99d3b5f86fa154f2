/*
 * Turns a subclass's createDiscovery into an asynchronous call. start runs it on a new background
 * thread, then posts the outcome to the main looper, where the callback's onDiscoveryReady or
 * onError runs. Result carries one of the two outcomes from the worker thread to the posted
 * runnable.
 */
package com.zallador.wrapper.factory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zallador.wrapper.device.DiscoveryCallback;
import com.zallador.wrapper.device.ReaderDiscovery;

/**
 * Builds a vendor's ReaderDiscovery off the main thread and hands it, or the error, to the
 * callback on the main thread.
 */
public abstract class DiscoveryFactory {

    private final DiscoveryCallback callback;

    protected DiscoveryFactory(DiscoveryCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on the worker thread and must return a non-null Result, since the posted runnable reads
     * its fields unchecked.
     */
    protected abstract Result createDiscovery(Context context);

    public void start(final Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = createDiscovery(context);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The choice rests on discovery alone, so any Result without one goes to
                        // onError.
                        if (result.discovery != null) {
                            callback.onDiscoveryReady(result.discovery);
                        } else {
                            callback.onError(result.error);
                        }
                    }
                });
            }
        }, "DiscoveryFactory").start();
    }

    public static class Result {

        private final ReaderDiscovery discovery;
        private final Exception error;

        public Result(ReaderDiscovery discovery) {
            this.discovery = discovery;
            this.error = null;
        }

        public Result(Exception error) {
            this.discovery = null;
            this.error = error;
        }
    }
}
