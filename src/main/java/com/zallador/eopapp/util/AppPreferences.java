/*
 * Keeps one process-wide wrapper around a private shared preferences file that records whether the
 * tutorial was finished.
 */
package com.zallador.eopapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class for managing application preferences. Usage similar to {@link SharedPreferences}.
 */
@SuppressWarnings("unused")
public class AppPreferences {

    private static AppPreferences instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("com.zallador.eop", Context.MODE_PRIVATE);
        // One editor is created here and reused for every write.
        editor = preferences.edit();
    }

    /**
     * Creates the instance lazily; the context passed in any later call is ignored.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    public void markTutorialFinished() {
        editor.putBoolean("tutorial_finished", true);
        editor.apply();
    }

    public boolean isTutorialFinished() {
        // Returns false until markTutorialFinished has run.
        return preferences.contains("tutorial_finished")
                && preferences.getBoolean("tutorial_finished", false);
    }

}
