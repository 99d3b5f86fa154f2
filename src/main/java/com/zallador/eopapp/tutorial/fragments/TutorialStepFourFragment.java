/*
 * Fourth tutorial page: fills the shared tutorial layout with the step four title, message and
 * illustration.
 */
package com.zallador.eopapp.tutorial.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.mvcr.eobcanka.R;

public class TutorialStepFourFragment extends BaseTutorialFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call inflates the layout and binds the fields, so it must come before the
        // setText and image calls below.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        txtTutorialTitle.setText(R.string.tutorial_step_four_title);
        txtTutorialMessage.setText(R.string.tutorial_step_four_message);
        imgTutorialImage.setImageResource(R.drawable.ilu_iok);

        return v;
    }
}
