/*
 * Second tutorial page: puts the step two title, message and illustration into the shared tutorial
 * layout.
 */
package com.zallador.eopapp.tutorial.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.mvcr.eobcanka.R;

public class TutorialStepTwoFragment extends BaseTutorialFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call inflates and binds the views, and until it returns the three inherited
        // fields are still null.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        txtTutorialTitle.setText(R.string.tutorial_step_two_title);
        txtTutorialMessage.setText(R.string.tutorial_step_two_message);
        imgTutorialImage.setImageResource(R.drawable.ilu_signpost);

        return v;
    }
}
