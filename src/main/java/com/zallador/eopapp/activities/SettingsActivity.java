/*
 * Runs the reader settings screen. On every resume it rebuilds the content area as either a list
 * of paired readers or an empty state with a ripple animation, shows the wrong-version panel when
 * getViewModel() reports an unsupported version, and offers a Bluetooth snackbar when Bluetooth is off.
 * Adding a reader is a chain of dialogs: the type list, then a permission dialog or the search
 * dialog, then the rename dialog. Each step calls dismiss() on the dialog before it, found through the
 * fields, before showing the next, so the steps must run in that order. The intent factories set
 * boolean extras, and onCreate reads only TAG_START_FROM_TRX.
 */
package com.zallador.eopapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.logging.Logger;

import butterknife.ButterKnife;

import com.zallador.eopapp.activities.reader.ConfigurationPresenter;
import com.zallador.eopapp.activities.reader.view.ConfigurationRouter;
import com.zallador.eopapp.fragments.settings.DeviceListFragment;
import com.zallador.eopapp.fragments.settings.EmptyFragment;
import com.zallador.eopapp.help.HelpActivity;
import com.zallador.eopapp.pairing.LocationPermissionFragment;
import com.zallador.eopapp.pairing.ReaderPairing;
import com.zallador.eopapp.pairing.ReaderTypeListFragment;
import com.zallador.eopapp.pairing.RenameFragment;
import com.zallador.eopapp.pairing.SearchFragment;
import com.zallador.eopapp.util.GradientBackground;
import com.zallador.eopapp.util.ViewUtils;
import com.zallador.eopapp.view.EmptyStateHost;
import com.zallador.eopapp.view.RippleBackground;
import com.zallador.wrapper.Reader;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import cz.mvcr.eobcanka.R;

import eu.inloop.viewmodel.base.ViewModelBaseActivity;

import java.util.Set;

public class SettingsActivity extends ViewModelBaseActivity<ConfigurationRouter, ConfigurationPresenter> implements
        ConfigurationRouter, SearchFragment.SearchListener, ReaderTypeListFragment.ReaderTypeListener,
        RenameFragment.RenameDismissListener, EmptyStateHost {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Extra keys that the factory methods below set to true; readers default to false when the key
     * is absent.
     */
    private static final String TAG_START_FROM_TRX = "TAG_START_FROM_TRX";
    private static final String TAG_START_FROM_TRX_NO_READER = "TAG_START_FROM_TRX_NO_READER";

    /**
     * Set from getSupportFragmentManager() in onCreate, before onResume and the dialog steps use it.
     */
    private FragmentManager fragmentManager;
    /**
     * Dialogs of the add-reader chain. Each stays referenced after it is shown so that a later
     * step can call dismiss() on it before showing the next.
     */
    private ReaderTypeListFragment readerListFragment;
    private SearchFragment searchFragment;
    private RenameFragment renameFragment;
    private LocationPermissionFragment permissionsFragment;

    /**
     * Filled by SettingsActivity_ViewBinding through ButterKnife.bind in onCreate, and null before
     * that.
     */
    Toolbar toolbar;
    AppBarLayout actionBar;
    RippleBackground ripple;
    FloatingActionButton fabAddReader;
    TextView txtSettingsContentMessage;
    ImageView imgSettingsContent;
    ConstraintLayout constraintWrongMinVersion;
    CoordinatorLayout coordinatorSettingsLayout;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    public static Intent createIntentStartFromTrx(Context context) {
        Intent intent = SettingsActivity.createIntent(context);
        intent.putExtra(TAG_START_FROM_TRX, true);
        return intent;
    }

    public static Intent createIntentStartFromTrxNoReader(Context context) {
        Intent intent = SettingsActivity.createIntent(context);
        intent.putExtra(TAG_START_FROM_TRX_NO_READER, true);
        return intent;
    }

    // Re-runs the resume logic to rebuild the content.
    @Override
    public void reloadContent() {
        onResume();
    }

    @Override
    public void hideEmptyMessage() {
        imgSettingsContent.setVisibility(View.INVISIBLE);
        txtSettingsContentMessage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void navigateToUnsupported() {
        // When the "empty" tag holds an EmptyFragment, that fragment hides its own image and the
        // ripple stops; otherwise the activity's content image is hidden instead.
        constraintWrongMinVersion.setVisibility(View.VISIBLE);
        fabAddReader.setVisibility(View.INVISIBLE);
        Fragment emptyFrag = getSupportFragmentManager().findFragmentByTag("empty");
        if (emptyFrag instanceof EmptyFragment) {
            ((EmptyFragment) emptyFrag).hideNoReaderImage();
            stopRipple();
        } else {
            imgSettingsContent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes the activity and returns true.
        finish();
        return true;
    }

    public void stopRipple() {
        // Does nothing while ripple is null, as does startRipple.
        if (ripple != null) {
            ripple.stopAnimation();
            ripple.setVisibility(View.GONE);
        }
    }

    public void startRipple() {
        if (ripple != null) {
            Logger.logDebug(TAG, "Starting ripple animation.");
            ripple.setVisibility(View.VISIBLE);
            ripple.startAnimation();
        }
    }

    void onAddDeviceClicked() {
        // Each click makes a new fragment and overwrites the stored reference. Both type-selection
        // callbacks later call dismiss() on that reference.
        readerListFragment = new ReaderTypeListFragment();
        readerListFragment.show(fragmentManager, "reader-list");
    }

    @Override
    public void onBackPressed() {
        // Backing out of the permission dialog leads to the missing-permission screen.
        if (permissionsFragment != null && permissionsFragment.isAdded()) {
            permissionsFragment.dismiss();

            Intent intent = MissingPermissionActivity.getStartIntent(this);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            // Finishing here means that backing out of the missing-permission screen does not
            // return to this activity.
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this, this);

        fragmentManager = getSupportFragmentManager();

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        // Only an intent from createIntentStartFromTrx reaches the action bar calls, and only when
        // getSupportActionBar() is non-null.
        if (getIntent().getBooleanExtra(TAG_START_FROM_TRX, false)) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        GradientBackground.create((float[]) null, (float[]) null).apply(toolbar, this);

        actionBar.setVisibility(View.VISIBLE);
        setModelView(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens HelpActivity with the same slide animation as the permission path;
        // any other item falls through to the default handling.
        if (item.getItemId() == R.id.toolbar_menu_help) {
            Intent intent = HelpActivity.createIntent((Context) this);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a visible ripple is stopped. The next onResume starts it again if no reader is
        // paired.
        if (ripple != null && ripple.getVisibility() == View.VISIBLE) {
            Logger.logDebug(TAG, "Stopping ripple animation.");
            stopRipple();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including calls from reloadContent, so the fragment placed under
        // "list" or "empty" follows the current pairing state. For example, once the first reader
        // is paired, the next resume shows DeviceListFragment and stops the ripple.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (getViewModel().isReaderReady()) {
            transaction.replace(R.id.linearSettingsContent, new DeviceListFragment(), "list");
            stopRipple();
        } else {
            transaction.replace(R.id.linearSettingsContent, new EmptyFragment(), "empty");
            startRipple();
            // The button is shown again here because navigateToUnsupported hides it. The version
            // check below runs afterwards, so an unsupported version still leaves it hidden.
            fabAddReader.setVisibility(View.VISIBLE);
        }
        transaction.commitNow();

        if (getViewModel().isFinishRequested()) {
            navigateToUnsupported();
        }

        // With Bluetooth off, an indefinite snackbar stays up and its action passes 0 to
        // ViewUtils.setBluetoothEnabled. The ripple is stopped even if the empty state has just
        // started it.
        if (!ViewUtils.isBluetoothEnabled()) {
            Snackbar snackbar = Snackbar.make(coordinatorSettingsLayout, getString(R.string.settings_snackbar_text), Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(getResources().getColor(R.color.white));
            snackbar.getView().setBackground(getResources().getDrawable(R.drawable.snackbar_background_gradient));
            snackbar.setAction(getString(R.string.settings_snackbar_action), view -> ViewUtils.setBluetoothEnabled(0));
            snackbar.show();

            stopRipple();
        }
    }

    public void onWrongVersionClicked() {
        // Tries the store app first and, when no activity handles that intent, falls back to a web
        // page. The activity finishes in both cases.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
        }
        finish();
    }

    @Override
    public void showRenameDialog(Reader reader) {
        renameFragment = RenameFragment.newInstance(reader);

        // Expects searchFragment to have been set by onReaderTypeSelected earlier in the chain;
        // the search dialog is dismissed before the rename dialog shows.
        searchFragment.dismiss();

        renameFragment.show(fragmentManager, "rename");
    }

    @Override
    public void onReaderTypeSelected(ReaderPairing.ConnectionType deviceType) {
        searchFragment = SearchFragment.newInstance(deviceType);
        // Only one earlier dialog is dismissed. If the type was picked through a permission dialog
        // that isAdded() reports, dismiss() is called on that dialog; otherwise it is called on the type
        // list.
        if (permissionsFragment != null && permissionsFragment.isAdded()) {
            permissionsFragment.dismiss();
        } else if (readerListFragment != null) {
            readerListFragment.dismiss();
        }
        searchFragment.show(fragmentManager, "search");
    }

    @Override
    public void onReaderTypeSelectedWithPermissions(ReaderPairing.ConnectionType deviceType, Set<String> missingPerms) {
        // Records the type and the missing permissions. onBackPressed and onReaderTypeSelected
        // later check this field. Expects readerListFragment to have been set by
        // onAddDeviceClicked.
        permissionsFragment = LocationPermissionFragment.newInstance(deviceType, missingPerms);
        readerListFragment.dismiss();
        permissionsFragment.show(fragmentManager, "permissions");
    }
}
