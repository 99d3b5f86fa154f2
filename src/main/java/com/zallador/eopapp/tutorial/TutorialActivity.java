/*
 * Shows a four-page swipeable tutorial with tab dots and a continue button. onCreate binds the
 * views, reads whether the tutorial was launched from help, links the tabs to the pager, listens
 * for page changes, then fills the pager. The button moves one page forward; on the last page it
 * finishes the activity. A first-run launch marks the tutorial done and opens settings, while a
 * help launch just closes.
 */
package com.zallador.eopapp.tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.zallador.eopapp.activities.SettingsActivity;
import com.zallador.eopapp.architecture.TransparentActivity;
import com.zallador.eopapp.tutorial.fragments.TutorialStepFourFragment;
import com.zallador.eopapp.tutorial.fragments.TutorialStepOneFragment;
import com.zallador.eopapp.tutorial.fragments.TutorialStepThreeFragment;
import com.zallador.eopapp.tutorial.fragments.TutorialStepTwoFragment;
import com.zallador.eopapp.tutorial.contract.TutorialView;
import com.zallador.eopapp.util.AppPreferences;
import com.google.android.material.tabs.TabLayout;

import cz.mvcr.eobcanka.R;

import eu.inloop.viewmodel.AbstractViewModel;

public class TutorialActivity extends TransparentActivity<TutorialView, AbstractViewModel<TutorialView>> implements TutorialView, ViewPager.OnPageChangeListener {

    /**
     * These three are set by ButterKnife.bind in onCreate and are null before it.
     */
    ViewPager tutorialPager;
    TabLayout tutorialTabs;
    Button btnTutorialContinue;

    private boolean startedFromHelp = false;

    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, TutorialActivity.class);
    }

    /**
     * The extra is read in onCreate and decides whether finishing opens settings.
     */
    public static Intent createHelpIntent(Context ctx) {
        Intent intent = createIntent(ctx);
        intent.putExtra("started_from_help", true);
        return intent;
    }

    private void setupPages() {
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new TutorialStepOneFragment());
        adapter.addFragment(new TutorialStepTwoFragment());
        adapter.addFragment(new TutorialStepThreeFragment());
        adapter.addFragment(new TutorialStepFourFragment());

        tutorialPager.setAdapter(adapter);
        // Tabs are shown only once the pager has its pages.
        tutorialTabs.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The last index is count minus one; with four pages, position 3 gets the finish label and
        // 0 to 2 get continue.
        if (position == tutorialTabs.getTabCount() - 1) {
            btnTutorialContinue.setText(R.string.tutorial_btn_finish);
        } else {
            btnTutorialContinue.setText(R.string.tutorial_btn_continue);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public boolean isStartedFromHelp() {
        return startedFromHelp;
    }

    public void onBtnNextClicked() {
        // Example: on tab 1 of 0 to 3 the pager moves to 2; on tab 3 the tutorial ends instead.
        if (tutorialTabs.getSelectedTabPosition() != tutorialTabs.getTabCount() - 1) {
            tutorialPager.setCurrentItem(tutorialPager.getCurrentItem() + 1, true);
        } else {
            if (!startedFromHelp) { // Mark the tutorial as finished and go to settings
                AppPreferences.getInstance(this).markTutorialFinished();
                startActivity(SettingsActivity.createIntent((Context) this));
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            } else {
                // Launched from help, no new screen is opened; the reverse slide animation plays
                // as this one closes.
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            }

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Must come before any use of the bound fields below.
        ButterKnife.bind(this, this);

        startedFromHelp = getIntent().getBooleanExtra("started_from_help", false);

        // With autoRefresh set to true, the tabs rebuild when setupPages sets the adapter
        // afterwards.
        tutorialTabs.setupWithViewPager(tutorialPager, true);
        tutorialPager.addOnPageChangeListener(this);

        setupPages();
    }
}
