/*
 * Shows the closing screen of a transaction from one boolean extra, picking the icon, title and
 * message for success or cancellation. The two static factories are the only places that set the
 * extra, each with a fixed value.
 */
package com.zallador.eopapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallador.eopapp.LauncherActivity;

import cz.mvcr.eobcanka.R;

/**
 * The end of a transaction: confirmed, or cancelled. Closing it leaves the app.
 */
public class TransactionResultActivity extends AppCompatActivity {

    private static final String EXTRA_SUCCESS = "success";

    public static Intent getSuccessIntent(Context context) {
        return new Intent(context, TransactionResultActivity.class).putExtra(EXTRA_SUCCESS, true);
    }

    public static Intent getCanceledIntent(Context context) {
        return new Intent(context, TransactionResultActivity.class).putExtra(EXTRA_SUCCESS, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_result);
        // A missing extra reads as false, so an intent built without a factory shows the cancelled
        // screen.
        boolean success = getIntent().getBooleanExtra(EXTRA_SUCCESS, false);
        ((ImageView) findViewById(R.id.imgResult)).setImageResource(success ? R.drawable.ic_check_fill : R.drawable.ic_error);
        ((TextView) findViewById(R.id.txtResultTitle)).setText(success ? R.string.result_success_title : R.string.result_canceled_title);
        ((TextView) findViewById(R.id.txtResultMessage)).setText(success ? R.string.result_success_message : R.string.result_canceled_message);
        Button close = findViewById(R.id.btnResultClose);
        // The close button starts the intent from LauncherActivity.createExitIntent; this activity
        // is not finished here.
        close.setOnClickListener(v -> startActivity(LauncherActivity.createExitIntent(this)));
    }
}
