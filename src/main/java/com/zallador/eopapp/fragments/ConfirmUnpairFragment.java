/*
 * A confirmation dialog for unpairing a reader. The reader goes into the arguments under "reader",
 * and BaseCardFragment passes those arguments to ViewModelProvider.obtain when it gets the
 * RemoveReaderPresenter. Confirm removes the reader through the presenter, closes the dialog and
 * finishes the host screen.
 */
package com.zallador.eopapp.fragments;

import android.os.Bundle;
import android.view.View;

import com.zallador.eopapp.fragments.cancel.RemoveReaderPresenter;
import com.zallador.wrapper.Reader;

import cz.mvcr.eobcanka.R;

import eu.inloop.viewmodel.IView;

/**
 * Asks before a reader is unpaired; on confirmation the reader is removed and the detail screen
 * closes.
 */
public class ConfirmUnpairFragment extends BaseCardFragment<IView, RemoveReaderPresenter> implements IView {

    public static ConfirmUnpairFragment newInstance(Reader reader) {
        ConfirmUnpairFragment fragment = new ConfirmUnpairFragment();
        Bundle args = new Bundle();
        args.putParcelable("reader", reader);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showContent(R.layout.fragment_confirm_unpair, R.string.unpair_btn_confirm, R.string.unpair_btn_cancel);
        // The reader is removed first, then the dialog and its activity close; getActivity can be
        // null once the fragment has detached, hence the check.
        btnPositive.setOnClickListener(v -> {
            getPresenter().removeReader();
            dismiss();
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        btnNegative.setOnClickListener(v -> dismiss());
        // The fragment is its own IView. It binds after the listeners are set, so the presenter
        // has its view before any click can reach it.
        attachView(this);
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }
}
