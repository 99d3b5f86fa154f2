/*
 * Links the tutorial layout's pager, tabs and continue button to TutorialActivity's fields, and
 * routes taps on the button to onBtnNextClicked. The one-argument constructor searches the
 * window's decor view.
 */
package com.zallador.eopapp.tutorial;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import cz.mvcr.eobcanka.R;

public class TutorialActivity_ViewBinding implements Unbinder {
    public TutorialActivity_ViewBinding(TutorialActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TutorialActivity_ViewBinding(TutorialActivity target, View source) {
        target.tutorialPager = Utils.findRequiredViewAsType(source, R.id.tutorialPager, "field 'tutorialPager'", ViewPager.class);
        target.tutorialTabs = Utils.findRequiredViewAsType(source, R.id.tutorialTabs, "field 'tutorialTabs'", TabLayout.class);
        // The button is looked up untyped once, so the same view serves both as the cast field and
        // as the click target.
        View view = Utils.findRequiredView(source, R.id.btnTutorialContinue, "field 'btnTutorialContinue' and method 'onBtnNextClicked'");
        target.btnTutorialContinue = Utils.castView(view, R.id.btnTutorialContinue, "field 'btnTutorialContinue'", Button.class);
        // The debouncing listener ignores clicks that arrive right after one it has handled, so a
        // quick double tap doesn't skip two pages.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnNextClicked();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
