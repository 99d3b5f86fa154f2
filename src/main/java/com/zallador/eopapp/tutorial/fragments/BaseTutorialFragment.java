/*
 * Shared base for the tutorial step pages. It inflates one common tutorial layout and lets
 * ButterKnife fill in the title, image and message views. It also handles the close button by
 * leaving the tutorial. Subclasses call super.onCreateView first and then put their own text and
 * image into the bound fields.
 */
package com.zallador.eopapp.tutorial.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.zallador.eopapp.activities.SettingsActivity;
import com.zallador.eopapp.util.AppPreferences;
import com.zallador.eopapp.tutorial.TutorialActivity;

import cz.mvcr.eobcanka.R;

public class BaseTutorialFragment extends Fragment {

    /**
     * These three fields are filled by ButterKnife.bind in onCreateView and are null before that,
     * so subclasses must not touch them before the super call returns.
     */
    protected TextView txtTutorialTitle;
    protected ImageView imgTutorialImage;
    protected TextView txtTutorialMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ButterKnife.bind(this, v);

        return v;
    }

    public void onTutorialCloseClicked() {
        Activity currentActivity = getActivity();
        // When the tutorial activity reports that it was started from help, closing only finishes
        // it. In every other case, including any Activity that is not a TutorialActivity, the
        // settings screen is started first.
        if (currentActivity instanceof TutorialActivity && ((TutorialActivity) currentActivity).isStartedFromHelp()) {
            // do nothing
        } else {
            // Closing the tutorial finishes it too, so later launches open settings
            AppPreferences.getInstance(currentActivity).markTutorialFinished();
            Intent intent = SettingsActivity.createIntent(currentActivity);
            startActivity(intent);
        }

        // This runs on both branches, so the current activity always finishes. The slide
        // transition is applied right after finish so that it replaces the default exit animation.
        currentActivity.finish();
        currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
