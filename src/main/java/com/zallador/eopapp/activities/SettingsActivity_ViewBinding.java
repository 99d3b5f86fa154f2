/*
 * Assigns SettingsActivity's view fields from the layout and wires two clicks: the add-reader
 * button calls onAddDeviceClicked, and the wrong-version panel calls onWrongVersionClicked. The
 * one-argument constructor looks the views up under the window's decor view, so it must run after
 * setContentView, as onCreate does.
 */
package com.zallador.eopapp.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallador.eopapp.view.RippleBackground;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.mvcr.eobcanka.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    public SettingsActivity_ViewBinding(SettingsActivity target) {
        // Uses the decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", AppBarLayout.class);
        target.ripple = Utils.findRequiredViewAsType(source, R.id.ripple, "field 'ripple'", RippleBackground.class);
        View view;
        // The view is fetched once and used twice: it is cast into the field and it is given the
        // click listener.
        view = Utils.findRequiredView(source, R.id.fabAddReader, "field 'fabAddReader' and method 'onAddDeviceClicked'");
        target.fabAddReader = Utils.castView(view, R.id.fabAddReader, "field 'fabAddReader'", FloatingActionButton.class);
        // ButterKnife's debouncing listener ignores a click that comes right after another, so a
        // fast double tap does not open two type-list dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddDeviceClicked();
            }
        });
        target.txtSettingsContentMessage = Utils.findRequiredViewAsType(source, R.id.txtSettingsContentMessage, "field 'txtSettingsContentMessage'", TextView.class);
        target.imgSettingsContent = Utils.findRequiredViewAsType(source, R.id.imgSettingsContent, "field 'imgSettingsContent'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.constraintWrongMinVersion, "field 'constraintWrongMinVersion' and method 'onWrongVersionClicked'");
        target.constraintWrongMinVersion = Utils.castView(view, R.id.constraintWrongMinVersion, "field 'constraintWrongMinVersion'", ConstraintLayout.class);
        // Same debounced wiring, so a double tap does not launch two store intents.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWrongVersionClicked();
            }
        });
        target.coordinatorSettingsLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorSettingsLayout, "field 'coordinatorSettingsLayout'", CoordinatorLayout.class);
    }

    @Override
    public void unbind() {
    }
}
