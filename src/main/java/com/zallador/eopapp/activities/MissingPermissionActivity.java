/*
 * Final error screen for a missing permission, filling BaseFinalErrorActivity's title and text
 * with permission-specific strings.
 */
package com.zallador.eopapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.mvcr.eobcanka.R;

public class MissingPermissionActivity extends BaseFinalErrorActivity {

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, MissingPermissionActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task before this screen starts, so Back cannot
        // return to earlier screens, and any Context can launch it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtFinalErrorTitle.setText(R.string.missing_permission_title);
        txtFinalErrorText.setText(R.string.missing_permission_text);
    }
}
