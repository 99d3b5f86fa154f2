/*
 * Shows the end-user licence agreement as a dialog whose own toolbar takes over as the host
 * activity's support action bar, with a close icon in the home slot. onCreateDialog removes the
 * window's default title, so the toolbar is the only header. onCreateView inflates the layout,
 * sets up the toolbar and calls setHasOptionsMenu. That call is what routes the home-button press
 * to onOptionsItemSelected, which dismisses the dialog.
 */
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
        // The cast assumes the layout's toolbar id refers to an androidx Toolbar; any other view
        // type throws ClassCastException here.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.eula_title);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The support action bar is read back after setSupportActionBar and checked for null
        // before it is configured.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The close drawable replaces the usual back arrow, so the up button reads as "close"
            // for this dialog.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white);
        }

        // The gradient is applied after the toolbar becomes the action bar; the title colour is
        // set right after it.
        GradientBackground.create(null, null).apply(toolbar, getActivity());
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // Without this call the fragment never receives menu callbacks, so pressing the close icon
        // would not reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the action bar reports when its home/up icon is tapped. Here
        // that is the close icon set above.
        if (item.getItemId() == android.R.id.home) {
            dismiss();
            return true;
        }
        // Any other item goes to the default handling, which returns false unless a subclass
        // overrides it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Asking for no title before the dialog shows its content removes the system title bar, so
        // only the toolbar's title appears.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
