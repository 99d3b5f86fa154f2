package com.zallador.eopapp.help;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.zallador.eopapp.util.GradientBackground;

import cz.mvcr.eobcanka.R;

public class EulaDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_eula, container, false);

        ButterKnife.bind(this, v);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.eula_title);

        ((AppCompatActivity) X()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) X()).g0();
        if (actionBar != null) {
            actionBar.d(true);
            actionBar.f(true);
            actionBar.b(R.drawable.ic_close_white);
        }

        GradientBackground.create(null, null).apply(toolbar, X());
        toolbar.setTitleTextColor(r0().getColor(R.color.white));

        j(true);

        return v;
    }

    @Override
    public boolean b(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            h1();
            return true;
        }
        return super.b(item);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
