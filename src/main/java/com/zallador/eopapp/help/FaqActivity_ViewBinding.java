/*
 * Looks up FaqActivity's toolbar, app bar and FAQ list by id and stores them in the activity's
 * fields.
 */
package com.zallador.eopapp.help;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import cz.mvcr.eobcanka.R;

public class FaqActivity_ViewBinding implements Unbinder {
    public FaqActivity_ViewBinding(FaqActivity target) {
        // The activity form searches the whole window, so the ids must exist in the layout set by
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public FaqActivity_ViewBinding(FaqActivity target, View source) {
        // Each lookup fails with the quoted field name if its id is missing or its view has the
        // wrong type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", AppBarLayout.class);
        target.recyclerFaq = Utils.findRequiredViewAsType(source, R.id.recyclerFaq, "field 'recyclerFaq'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
