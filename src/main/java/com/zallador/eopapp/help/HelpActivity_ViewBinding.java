/*
 * Binds HelpActivity's toolbar and app bar and attaches a click listener to each of the four help
 * entries, each calling one on*Clicked method of the activity.
 */
package com.zallador.eopapp.help;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import cz.mvcr.eobcanka.R;

public class HelpActivity_ViewBinding implements Unbinder {
    public HelpActivity_ViewBinding(HelpActivity target) {
        // The activity form searches the whole decor view for the ids.
        this(target, target.getWindow().getDecorView());
    }

    public HelpActivity_ViewBinding(final HelpActivity target, View source) {
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", AppBarLayout.class);
        // The single local is reused for each entry, because only the listener needs to be
        // attached.
        View view;
        view = Utils.findRequiredView(source, R.id.constraintFAQ, "method 'onFaqClicked'");
        // Debouncing drops rapid repeat taps, so a double tap does not start the same screen
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFaqClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.constraintTutorial, "method 'onTutorialClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTutorialClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.constraintHotline, "method 'onHotlineClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHotlineClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.constraintAbout, "method 'onAboutClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAboutClicked();
            }
        });
    }

    /**
     * Does nothing, so the fields and listeners stay in place after unbinding.
     */
    @Override
    public void unbind() {
    }
}
