package com.zallador.eopapp.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;

import cz.mvcr.eobcanka.R;

/**
 * A screen that ends the app's work with an error the user cannot fix here: a title and a text
 * under the toolbar, filled in by the subclass.
 */
public abstract class BaseFinalErrorActivity extends AppCompatActivity {

    Toolbar toolbar;
    AppBarLayout actionBar;
    TextView txtFinalErrorTitle;
    TextView txtFinalErrorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_error);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
    }
}
