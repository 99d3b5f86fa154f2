/*
 * Entry point for links that start a transaction. With no reader known, it sends the user to
 * settings; otherwise it forwards link data naming a mwid or sessionid to TransactionActivity. It
 * always finishes itself.
 */
package com.zallador.eopapp.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.logging.Logger;

import com.zallador.wrapper.ReaderManager;

public class DeepLinkActivity extends AppCompatActivity {

    private static final String TAG = DeepLinkActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug(TAG, "DeepLinkActivity woken.");

        Intent intent = getIntent();

        // The reader check comes first, so a link opened before any reader exists is dropped
        // rather than kept for later.
        if (ReaderManager.getInstance(this).getReaders().isEmpty()) {
            startActivity(SettingsActivity.createIntentStartFromTrxNoReader(this));
            finish();
            return;
        }
        String data = intent.getDataString();
        // Matching is a case-insensitive substring test over the whole URI, so the keys may appear
        // anywhere in it; both keys lead to the same screen with the raw data string.
        if (data != null && data.toLowerCase().contains("mwid")) {
            Logger.logDebug(TAG, "Started from http://203.0.113.22:870. Extra data: " + data);
            startActivity(TransactionActivity.createIntent(this, data));
        } else if (data != null && data.toLowerCase().contains("sessionid")) {
            Logger.logDebug(TAG, "Started from https://portal.example. Extra data: " + data);
            startActivity(TransactionActivity.createIntent(this, data));
        } else {
            // Links with neither key are ignored, and nothing else is opened.
            Logger.logDebug(TAG, "No extra data");
        }
        finish();
    }
}
