/*
 * Binds the reader-type radio group into ReaderTypeListFragment's LateBinder after the selection
 * layout has been inflated.
 */
package com.zallador.eopapp.pairing;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.mvcr.eobcanka.R;

public class ReaderTypeListFragment$LateBinder_ViewBinding implements Unbinder {
    /**
     * source is the fragment's root view, which holds the layout inflated into the card wrapper.
     */
    public ReaderTypeListFragment$LateBinder_ViewBinding(ReaderTypeListFragment.LateBinder target, View source) {
        // Throws if radio_group is missing or is not a RadioGroup.
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    }

    @Override
    public void unbind() {
    }
}
