/*
 * Finds the no-reader image in EmptyFragment's layout and stores it in the fragment's field.
 */
package com.zallador.eopapp.fragments.settings;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.mvcr.eobcanka.R;

public class EmptyFragment_ViewBinding implements Unbinder {
    public EmptyFragment_ViewBinding(EmptyFragment target, View source) {
        target.imgNoReader = Utils.findRequiredViewAsType(source, R.id.imgNoReader, "field 'imgNoReader'", ImageView.class);
    }

    /**
     * Does nothing, so the field keeps its view.
     */
    @Override
    public void unbind() {
    }
}
