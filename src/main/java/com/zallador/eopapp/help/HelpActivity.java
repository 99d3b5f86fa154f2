/*
 * Help menu screen with entries that open FAQ, tutorial, hotline and about screens, each sliding
 * in from the right. The entry clicks are wired by HelpActivity_ViewBinding to the package-private
 * on*Clicked methods. Back and up both finish the screen with the reverse slide. The activity
 * registers itself as the view of a plain AbstractViewModel and defines no screen logic of its
 * own.
 */
package com.zallador.eopapp.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.zallador.eopapp.help.presenter.view.HelpScreenView;
import com.zallador.eopapp.tutorial.TutorialActivity;
import com.zallador.eopapp.util.GradientBackground;
import com.google.android.material.appbar.AppBarLayout;

import cz.mvcr.eobcanka.R;

import eu.inloop.viewmodel.AbstractViewModel;
import eu.inloop.viewmodel.base.ViewModelBaseActivity;

/**
 * The view model type is the base AbstractViewModel, so no presenter logic runs for this screen.
 */
public class HelpActivity extends ViewModelBaseActivity<HelpScreenView, AbstractViewModel<HelpScreenView>> implements
        HelpScreenView {

    Toolbar toolbar;
    AppBarLayout actionBar;

    /**
     * Create intent to start {@link HelpActivity}.
     *
     * @param context activity, from which the intent will be created
     * @return created intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, HelpActivity.class);
    }

    /**
     * Start new intent with right to left slide in transition.
     *
     * @param intent new intent
     */
    private void startWithTransition(Intent intent) {
        startActivity(intent);
        // Right-in, left-out; the screens opened here exit with the mirrored left-in, right-out
        // pair.
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow shares the animated finish with back.
        onBackPressed();
        return true;
    }

    /**
     * Start next activity.
     */
    void onFaqClicked() {
        startWithTransition(FaqActivity.createIntent(this));
    }

    /**
     * Start next activity.
     */
    void onTutorialClicked() {
        // Uses the tutorial's help-specific intent, not a plain launch intent.
        startWithTransition(TutorialActivity.createHelpIntent(this));
    }

    /**
     * Start next activity.
     */
    void onHotlineClicked() {
        startWithTransition(HotlineActivity.createIntent(this));
    }

    /**
     * Start next activity.
     */
    void onAboutClicked() {
        startWithTransition(AboutActivity.createIntent(this));
    }

    @Override
    public void onBackPressed() {
        finish();
        // Must follow finish to replace the default exit animation.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this, this);

        // The title is set before setSupportActionBar here, unlike the FAQ and about screens,
        // which set it afterwards.
        toolbar.setTitle(R.string.help_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The gradient is applied to the toolbar after it becomes the support action bar.
        GradientBackground.create((float[]) null, (float[]) null).apply(toolbar, this);
        actionBar.setVisibility(View.VISIBLE);

        setModelView(this);
    }
}
