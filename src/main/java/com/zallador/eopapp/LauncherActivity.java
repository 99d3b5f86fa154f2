/*
 * Entry screen with no UI of its own. It routes to the rooted-device warning, the settings screen
 * or the tutorial, then finishes so it never stays on the back stack. It also serves as the target
 * for closing the app.
 */
package com.zallador.eopapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zallador.eopapp.activities.DeviceRootedActivity;
import com.zallador.eopapp.activities.SettingsActivity;
import com.zallador.eopapp.tutorial.TutorialActivity;
import com.zallador.eopapp.util.AppPreferences;
import com.zallador.talsec.SecurityControl;

public class LauncherActivity extends AppCompatActivity {

    /**
     * CLEAR_TASK with NEW_TASK wipes the whole task and restarts it with only this activity, which
     * sees the EXIT_APP extra and finishes at once, leaving nothing on screen.
     */
    public static Intent createExitIntent(Context context) {
        Intent intent = new Intent(context, LauncherActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LauncherActivity.EXIT_APP", true);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra("LauncherActivity.EXIT_APP", false)) {
            finish();
            return;
        }

        // Any nonzero result from the native check is treated as rooted.
        boolean deviceRooted = SecurityControl.checkRootNative() != 0;
        if(deviceRooted) {
            startActivity(DeviceRootedActivity.getStartIntent(this));
        } else {
            openFirstScreen();
        }
        finish();
    }

    private void openFirstScreen() {
        // Once the tutorial is marked finished, later launches go straight to settings.
        if (AppPreferences.getInstance(this).isTutorialFinished()) {
            startActivity(SettingsActivity.createIntent(this));
        } else {
            startActivity(TutorialActivity.createIntent(this));
        }
    }
}
