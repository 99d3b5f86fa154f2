/*
 * Lets the user retry after a wrong identification code or give up. Retry only closes the dialog.
 * Cancel asks CancelSessionPresenter to cancel the session whose id is passed in the arguments
 * under "mwId". The dialog then waits for one of the two CancelView callbacks.
 */
package com.zallador.eopapp.fragments;

import android.os.Bundle;
import android.view.View;

import com.zallador.eopapp.activities.TransactionResultActivity;
import com.zallador.eopapp.fragments.cancel.CancelSessionPresenter;
import com.zallador.eopapp.fragments.cancel.view.CancelView;

import cz.mvcr.eobcanka.R;

/**
 * Tells the user that the identification code was wrong: try again, or cancel the transaction at
 * the gateway.
 */
public class WrongIOKFragment extends BaseCardFragment<CancelView, CancelSessionPresenter> implements CancelView {

    /** @param mwId the transaction's session, which the cancel names */
    public static WrongIOKFragment newInstance(String mwId) {
        WrongIOKFragment fragment = new WrongIOKFragment();
        Bundle args = new Bundle();
        args.putString("mwId", mwId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showContent(R.layout.fragment_wrong_iok, R.string.wrong_iok_btn_retry, R.string.wrong_iok_btn_cancel);
        btnPositive.setOnClickListener(v -> dismiss());
        // The dialog stays open here; the presenter's reply through onCancelSuccess or
        // onCancelError decides what comes next.
        btnNegative.setOnClickListener(v -> getPresenter().cancelSession());
        attachView(this);
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }

    /**
     * Success and error end the same way: the user sees the canceled result either way.
     */
    @Override
    public void onCancelSuccess() {
        showResult();
    }

    @Override
    public void onCancelError() {
        showResult();
    }

    /**
     * This opens the canceled result screen and finishes the host activity; if the fragment has
     * already detached from its activity, it does neither.
     */
    private void showResult() {
        if (getActivity() != null) {
            startActivity(TransactionResultActivity.getCanceledIntent(getActivity()));
            getActivity().finish();
        }
    }
}
