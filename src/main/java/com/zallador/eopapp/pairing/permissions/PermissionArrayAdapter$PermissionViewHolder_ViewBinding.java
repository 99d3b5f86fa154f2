/*
 * Binds the three views of a permission list row to the view holder's fields, looking each one up
 * by id inside the row view and checking that it has the expected type.
 */
package com.zallador.eopapp.pairing.permissions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.mvcr.eobcanka.R;

public class PermissionArrayAdapter$PermissionViewHolder_ViewBinding implements Unbinder {
    public PermissionArrayAdapter$PermissionViewHolder_ViewBinding(PermissionArrayAdapter.PermissionViewHolder viewHolder, View view) {
        viewHolder.imgPermissionItem = Utils.findRequiredViewAsType(view, R.id.imgPermissionItem, "field 'imgPermissionItem'", ImageView.class);
        viewHolder.txtPermissionTitle = Utils.findRequiredViewAsType(view, R.id.txtPermissionTitle, "field 'txtPermissionTitle'", TextView.class);
        viewHolder.txtPermissionContent = Utils.findRequiredViewAsType(view, R.id.txtPermissionContent, "field 'txtPermissionContent'", TextView.class);
    }

    /**
     * Does nothing, so the holder's fields keep their view references after unbinding.
     */
    @Override
    public void unbind() {
    }
}
