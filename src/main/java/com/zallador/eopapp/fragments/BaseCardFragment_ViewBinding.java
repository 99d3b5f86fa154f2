/*
 * Binds BaseCardFragment's two buttons and its content frame to the views with the matching ids in
 * the inflated layout, so that showContent can use them.
 */
package com.zallador.eopapp.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.mvcr.eobcanka.R;

public class BaseCardFragment_ViewBinding implements Unbinder {

    /**
     * Each lookup is required, so a layout that lacks any of the three ids fails here at bind time
     * rather than later.
     */
    public BaseCardFragment_ViewBinding(BaseCardFragment target, View source) {
        target.btnPositive = Utils.findRequiredViewAsType(source, R.id.btnPositive, "field 'btnPositive'", Button.class);
        target.btnNegative = Utils.findRequiredViewAsType(source, R.id.btnNegative, "field 'btnNegative'", Button.class);
        target.frameLayoutGeneralFragmentWrapper = Utils.findRequiredViewAsType(source,
                R.id.frameLayoutGeneralFragmentWrapper, "field 'frameLayoutGeneralFragmentWrapper'", FrameLayout.class);
    }

    /**
     * Nothing is cleared, so the fields keep their views after unbind.
     */
    @Override
    public void unbind() {
    }
}
