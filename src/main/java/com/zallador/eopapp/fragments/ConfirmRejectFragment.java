/*
 * A confirmation dialog whose presenter is never bound to a view. Confirm closes it and calls
 * onReject on the host activity's view model; Cancel only closes it.
 */
package com.zallador.eopapp.fragments;

import android.os.Bundle;
import android.view.View;

import com.zallador.eopapp.activities.TransactionActivity;

import cz.mvcr.eobcanka.R;

import eu.inloop.viewmodel.AbstractViewModel;
import eu.inloop.viewmodel.IView;

/**
 * Asks before the transaction is rejected; on confirmation the transaction screen rejects it.
 */
public class ConfirmRejectFragment extends BaseCardFragment<IView, AbstractViewModel<IView>> {

    public static ConfirmRejectFragment newInstance() {
        return new ConfirmRejectFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showContent(R.layout.fragment_confirm_reject, R.string.reject_btn_confirm, R.string.reject_btn_cancel);
        // The dialog is dismissed before the reject call, and the host is cast to
        // TransactionActivity, so this dialog must only be shown from that activity or the cast
        // fails.
        btnPositive.setOnClickListener(v -> {
            dismiss();
            ((TransactionActivity) getActivity()).getViewModel().onReject();
        });
        btnNegative.setOnClickListener(v -> dismiss());
    }

    @Override
    public int getTheme() {
        // The same full-screen dialog theme is used by every card dialog here.
        return R.style.FullScreenDialog;
    }
}
