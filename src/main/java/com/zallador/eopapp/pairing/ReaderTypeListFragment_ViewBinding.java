/*
 * Binds the base card's views and wires the positive and negative buttons to
 * ReaderTypeListFragment's handlers. Debounced listeners drop rapid repeat taps.
 */
package com.zallador.eopapp.pairing;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallador.eopapp.fragments.BaseCardFragment_ViewBinding;

import cz.mvcr.eobcanka.R;

public class ReaderTypeListFragment_ViewBinding extends BaseCardFragment_ViewBinding {
    public ReaderTypeListFragment_ViewBinding(ReaderTypeListFragment target, View source) {
        // Runs first so btnPositive and btnNegative fields exist before onViewCreated styles them.
        super(target, source);

        View view;
        // Throws if btnPositive is missing; the text only labels that error.
        view = Utils.findRequiredView(source, R.id.btnPositive, "method 'onBtnPositiveClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Hands the checked radio id to the presenter through the fragment's handler.
                target.onBtnPositiveClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnNegative, "method 'onBtnNegativeClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnNegativeClicked();
            }
        });
    }

    /**
     * Leaves fields and click listeners in place.
     */
    @Override
    public void unbind() {
    }
}
