package com.zallador.eopapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import cz.mvcr.eobcanka.R;

import eu.inloop.viewmodel.AbstractViewModel;
import eu.inloop.viewmodel.IView;
import eu.inloop.viewmodel.ViewModelProvider;

/**
 * A card dialog: content that the subclass puts into the frame, above a positive and a negative
 * button, with its presenter kept across recreations.
 */
public class BaseCardFragment<T extends IView, S extends AbstractViewModel<T>> extends DialogFragment {

    protected Button btnPositive;
    protected Button btnNegative;
    protected FrameLayout frameLayoutGeneralFragmentWrapper;

    private ViewModelProvider.Held<S> held;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        held = ViewModelProvider.obtain(this, BaseCardFragment.class, getArguments(), savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /** Binds the presenter to its view. */
    public void attachView(T view) {
        held.bind(view);
    }

    public S getPresenter() {
        return held.model;
    }

    /**
     * Dims what lies behind the dialog, puts the content layout into the frame and names the
     * buttons.
     *
     * @return the content view
     */
    protected View showContent(int layoutId, int positiveText, int negativeText) {
        setBackgroundDim();
        View content = getLayoutInflater().inflate(layoutId, frameLayoutGeneralFragmentWrapper);
        btnPositive.setText(positiveText);
        btnNegative.setText(negativeText);
        return content;
    }

    /** Dims what lies behind the dialog. */
    public void setBackgroundDim() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setDimAmount(0.6f);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        held.save(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        held.release(isRemoving() || (getActivity() != null && getActivity().isFinishing()));
    }
}
