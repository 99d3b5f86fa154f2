/*
 * Binds the permission warning text into LocationPermissionFragment's LateBinder holder. It runs
 * only after the permission layout has been inflated.
 */
package com.zallador.eopapp.pairing;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.mvcr.eobcanka.R;

public class LocationPermissionFragment$LateBinder_ViewBinding implements Unbinder {
    /**
     * source is the fragment's root view; the warning text sits in the layout inflated into that
     * view's wrapper.
     */
    public LocationPermissionFragment$LateBinder_ViewBinding(LocationPermissionFragment.LateBinder target, View source) {
        // Throws if txtPermissionFragmentWarning is missing or is not a TextView.
        target.permissionFragmentWarningText = Utils.findRequiredViewAsType(source, R.id.txtPermissionFragmentWarning, "field 'permissionFragmentWarningText'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
