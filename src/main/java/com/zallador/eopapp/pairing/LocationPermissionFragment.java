/*
 * Card dialog that lists the permissions named in its arguments and asks for both location
 * permissions. Its presenter, typed as PairingTypeFragment, supplies the reader connection type.
 * After all permissions are granted, that type goes to the host activity's ReaderTypeListener and
 * the dialog closes. On denial, it shows a warning if a type exists, or otherwise opens the
 * missing-permission screen. The negative button follows the same split, except that with a type
 * it first shows the warning and dismisses only on the next tap.
 */
package com.zallador.eopapp.pairing;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import app.logging.Logger;

import com.zallador.eopapp.activities.MissingPermissionActivity;
import com.zallador.eopapp.activities.SettingsActivity;
import com.zallador.eopapp.location.LocationFragment;
import com.zallador.eopapp.pairing.permissions.PermissionArrayAdapter;
import com.zallador.eopapp.pairing.setup.PairingTypeFragment;
import com.zallador.eopapp.pairing.setup.view.PairingTypeView;

import cz.mvcr.eobcanka.R;

import java.util.Set;

/**
 * Fragment which asks the user for the location permissions.
 */
public class LocationPermissionFragment extends LocationFragment<PairingTypeView, PairingTypeFragment> implements PairingTypeView {

    private static final String TAG = LocationPermissionFragment.class.getSimpleName();
    /**
     * Holds views from the layout inflated in onViewCreated. It is null before that, so both
     * button handlers depend on onViewCreated having run.
     */
    private LocationPermissionFragment.LateBinder binder;

    /**
     * The fragment needs these arguments: onViewCreated reads "permissions" for the list. The
     * set's iteration order becomes the order of the listed permissions.
     */
    public static LocationPermissionFragment newInstance(ReaderPairing.ConnectionType connectionType, Set<String> permissionsNeeded) {
        LocationPermissionFragment fragment = new LocationPermissionFragment();

        Bundle args = new Bundle();
        args.putSerializable("type", connectionType);
        String[] deniedPermissions = new String[permissionsNeeded.size()];
        // toArray fills the presized array and returns it, so every set element is copied and no
        // nulls are padded in.
        deniedPermissions = permissionsNeeded.toArray(deniedPermissions);
        args.putStringArray("permissions", deniedPermissions);
        fragment.setArguments(args);
        return fragment;

    }

    private void showPermissionWarning() {
        binder.permissionFragmentWarningText.setVisibility(View.VISIBLE);
    }

    /**
     * Two-step close when a type exists. A GONE warning is shown on the first tap, and any later
     * tap dismisses. Any other visibility, such as INVISIBLE, also dismisses at once.
     */
    public void onBtnNegativeClicked() {
        ReaderPairing.ConnectionType type = getPresenter().getType();
        if (type == null) {
            // no reader type to continue with, show the missing permission screen
            startActivity(MissingPermissionActivity.getStartIntent(getContext()));
            // Same slide used when a denial with no type opens this screen.
            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        } else {
            if (binder.permissionFragmentWarningText.getVisibility() == View.GONE) {
                showPermissionWarning();
            } else {
                dismiss();
            }
        }
    }

    public void onBtnPositiveClicked() {
        // requestPermissions needs the fragment to be attached; when it is not, the tap is only
        // logged.
        if (getActivity() == null) {
            Logger.logError(TAG, "Activity is null.");
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            // Both location permissions are always requested, whatever the "permissions" argument
            // lists. 666 is matched in onRequestPermissionsResult.
            requestPermissions(permissions, 666);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Run after super so the base card's views already exist.
        setBackgroundDim();
        // With a non-null root, inflate attaches the layout to the wrapper and returns the
        // wrapper, so the lookup below searches it.
        View content = getLayoutInflater().inflate(R.layout.fragment_permission, frameLayoutGeneralFragmentWrapper);
        RecyclerView permissionList = content.findViewById(R.id.recyclerPermissions);
        permissionList.setLayoutManager(new LinearLayoutManager(getContext()));
        // getArguments() is non-null only when the fragment was built through newInstance.
        permissionList.setAdapter(new PermissionArrayAdapter(getArguments().getStringArray("permissions")));
        binder = new LocationPermissionFragment.LateBinder();
        // Binding comes after the inflate above, because the warning text is only in the view tree
        // from then on.
        ButterKnife.bind(binder, view);
        btnPositive.setText(R.string.permission_fragment_btn_positive);
        btnNegative.setText(R.string.permission_fragment_btn_negative);

        // Attaches this fragment as the presenter's view once every view is ready.
        attachView(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Logger.logDebug(TAG, "onRequestPermissionsResult");
        // Results for any other request code are only logged.
        if (requestCode == 666) {
            // Request for location permissions.
            ReaderPairing.ConnectionType type = getPresenter().getType();
            // The first denied entry stops the loop. For example, if coarse is granted and fine
            // denied, fine is logged, the warning or missing screen is shown and the method
            // returns without dismissing. Empty arrays skip the loop and go down the all-granted
            // path.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Logger.logError(TAG, "Permission " + permissions[i] + " not granted.");
                    // without a reader type show the missing permission screen,
                    // otherwise show the warning.
                    if (type == null) {
                        startActivity(MissingPermissionActivity.getStartIntent(getContext()));
                        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    } else {
                        showPermissionWarning();
                    }
                    return;
                }
            }
            Logger.logDebug(TAG, "All requested permissions granted.");
            // Without a type there is nothing to hand on, so granting just closes the dialog.
            if (type == null) {
                // no reader type to continue with, just close the dialog.
                dismiss();
            } else {
                FragmentActivity activity = getActivity();
                // The log names SettingsActivity, but any null activity takes this path; it closes
                // without notifying anyone.
                if (activity == null) {
                    Logger.logError(TAG, "Cannot get " + SettingsActivity.class.getCanonicalName() + " instance.");
                    dismiss();
                    return;
                }
                // The host activity must implement ReaderTypeListener, or this cast throws
                // ClassCastException.
                ReaderTypeListFragment.ReaderTypeListener listener = (ReaderTypeListFragment.ReaderTypeListener) activity;
                listener.onReaderTypeSelected(type);
                // Dismissed only after the listener returns, so the listener runs while this
                // dialog is still showing.
                dismiss();
            }
        } else {
            // Not my request.
            Logger.logDebug(TAG, "Not my request.");
        }
    }

    /**
     * Plain holder so the permission layout's views can be bound separately from the base card's
     * views. Its field is package-visible so its binding class can assign it.
     */
    class LateBinder {

        TextView permissionFragmentWarningText;

    }
}
