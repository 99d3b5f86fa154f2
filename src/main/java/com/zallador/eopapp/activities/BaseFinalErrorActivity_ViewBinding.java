/*
 * View binder for BaseFinalErrorActivity: it looks up the toolbar, the app bar and the two error
 * text views by id and assigns them to the activity's fields.
 */
package com.zallador.eopapp.activities;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import cz.mvcr.eobcanka.R;

public class BaseFinalErrorActivity_ViewBinding implements Unbinder {
    /**
     * Binds against the window's decor view, so it must run after the content view is set.
     */
    public BaseFinalErrorActivity_ViewBinding(BaseFinalErrorActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BaseFinalErrorActivity_ViewBinding(BaseFinalErrorActivity target, View source) {
        // Each lookup throws if the id is missing or the view has another type, naming the field
        // in the message.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", AppBarLayout.class);
        target.txtFinalErrorTitle = Utils.findRequiredViewAsType(source, R.id.txtFinalErrorTitle, "field 'txtFinalErrorTitle'", TextView.class);
        target.txtFinalErrorText = Utils.findRequiredViewAsType(source, R.id.txtFinalErrorText, "field 'txtFinalErrorText'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
