/*
 * Binds AboutActivity's toolbar, app bar and version text, and makes a tap on the first message
 * open the EULA.
 */
package com.zallador.eopapp.help;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import cz.mvcr.eobcanka.R;

public class AboutActivity_ViewBinding implements Unbinder {
    public AboutActivity_ViewBinding(AboutActivity target) {
        // Used when binding an activity: views are searched in the whole window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", AppBarLayout.class);
        target.txtAboutVersion = Utils.findRequiredViewAsType(source, R.id.txtAboutVersion, "field 'txtAboutVersion'", TextView.class);
        View view;
        // The view is only needed to attach the click listener, so it is not stored on the target.
        view = Utils.findRequiredView(source, R.id.txtAboutFirstMessage, "method 'onEulaClicked'");
        // DebouncingOnClickListener filters out rapid repeat taps, so a double tap does not add
        // the EULA twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEulaClicked();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
