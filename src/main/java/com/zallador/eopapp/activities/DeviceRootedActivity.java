/*
 * Final error screen for a rooted device: it reuses BaseFinalErrorActivity's views and sets only
 * their title and text.
 */
package com.zallador.eopapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.mvcr.eobcanka.R;

public class DeviceRootedActivity extends BaseFinalErrorActivity {

    /**
     * No flags are set, so the screen opens on top of the caller's task.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, DeviceRootedActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtFinalErrorTitle.setText(R.string.rooted_device_title);
        txtFinalErrorText.setText(R.string.rooted_device_text);
    }
}
