package app.crypto.codec;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the Android main thread.
 */
public class UiThread {

    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
