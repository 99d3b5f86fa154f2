/*
 * Connects a TransactionActivity to its layout: each field of the activity is set to the view with
 * the matching id, and the clickable views get listeners that call the activity's handler methods.
 * The lookups run in a fixed order inside the constructor, and the activity's fields and handlers
 * must carry the names used here. A view missing from the layout, or of another type, stops
 * binding at that point with an exception whose message uses the quoted field description.
 */
package com.zallador.eopapp.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvotor.dynamicpin.DynamicPinView;
import com.zallador.numerickeyboard.CustomKeyboard;

import cz.mvcr.eobcanka.R;

public class TransactionActivity_ViewBinding implements Unbinder {

    /**
     * Binds against the window's decor view, so the activity's content view must already be set or
     * the lookups find nothing.
     */
    public TransactionActivity_ViewBinding(TransactionActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup searches under source by id; the quoted string only feeds the error message when
     * the view is missing or of the wrong type.
     */
    public TransactionActivity_ViewBinding(final TransactionActivity target, View source) {
        // Reused for every clickable view, so the same instance gets both the field cast and its
        // listener.
        View view;
        // findRequiredViewAsType finds and casts in one step, for views that need no listener.
        target.constraintTransactionLayout = Utils.findRequiredViewAsType(source, R.id.constraintTransactionLayout, "field 'constraintTransactionLayout'", ConstraintLayout.class);
        target.imgTransactionIllustration = Utils.findRequiredViewAsType(source, R.id.imgTransactionIllustration, "field 'imgTransactionIllustration'", ImageView.class);
        target.dynamicPin = Utils.findRequiredViewAsType(source, R.id.dynamicPin, "field 'dynamicPin'", DynamicPinView.class);
        target.txtTransactionTitle = Utils.findRequiredViewAsType(source, R.id.txtTransactionTitle, "field 'txtTransactionTitle'", TextView.class);
        // Clickable views are first found as plain views, then cast into the field, then given a
        // listener.
        view = Utils.findRequiredView(source, R.id.txtExtraInfoTitle, "field 'txtExtraInfoTitle' and method 'onExtraInfoClicked'");
        target.txtExtraInfoTitle = Utils.castView(view, R.id.txtExtraInfoTitle, "field 'txtExtraInfoTitle'", TextView.class);
        // DebouncingOnClickListener drops a click that arrives while an earlier click is still
        // being handled, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExtraInfoClicked();
            }
        });
        // Positive button calls onBtnPositiveClicked on the activity.
        view = Utils.findRequiredView(source, R.id.btnPositive, "field 'btnPositive' and method 'onBtnPositiveClicked'");
        target.btnPositive = Utils.castView(view, R.id.btnPositive, "field 'btnPositive'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnPositiveClicked();
            }
        });
        // Negative button calls onBtnNegativeClicked on the activity.
        view = Utils.findRequiredView(source, R.id.btnNegative, "field 'btnNegative' and method 'onBtnNegativeClicked'");
        target.btnNegative = Utils.castView(view, R.id.btnNegative, "field 'btnNegative'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnNegativeClicked();
            }
        });
        // The whole reader row is the click target, not only its icon or text.
        view = Utils.findRequiredView(source, R.id.constraintReaderWrapper, "field 'constraintReaderWrapper' and method 'onReaderClicked'");
        target.constraintReaderWrapper = Utils.castView(view, R.id.constraintReaderWrapper, "field 'constraintReaderWrapper'", ConstraintLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReaderClicked();
            }
        });
        // Reader status icon, chevron, text and progress bar are bound for display only, with no
        // listeners.
        target.imgTrxReaderStatusIcon = Utils.findRequiredViewAsType(source, R.id.imgTrxReaderStatusIcon, "field 'imgTrxReaderStatusIcon'", ImageView.class);
        target.imgTrxReaderChevron = Utils.findRequiredViewAsType(source, R.id.imgTrxReaderChevron, "field 'imgTrxReaderChevron'", ImageView.class);
        target.txtTrxReaderConnectionContent = Utils.findRequiredViewAsType(source, R.id.txtTrxReaderConnectionContent, "field 'txtTrxReaderConnectionContent'", TextView.class);
        target.progressTrxReader = Utils.findRequiredViewAsType(source, R.id.progressTrxReader, "field 'progressTrxReader'", ProgressBar.class);
        // Loading layout and card status views are bound for display only.
        target.layoutTransactionLoading = Utils.findRequiredViewAsType(source, R.id.layoutTransactionLoading, "field 'layoutTransactionLoading'", ConstraintLayout.class);
        target.viewTrxCardDivider = Utils.findRequiredViewAsType(source, R.id.viewTrxCardDivider, "field 'viewTrxCardDivider'", View.class);
        target.imgTrxCardStatus = Utils.findRequiredViewAsType(source, R.id.imgTrxCardStatus, "field 'imgTrxCardStatus'", ImageView.class);
        target.progressTrxCard = Utils.findRequiredViewAsType(source, R.id.progressTrxCard, "field 'progressTrxCard'", ProgressBar.class);
        target.txtCardConnectionContent = Utils.findRequiredViewAsType(source, R.id.txtCardConnectionContent, "field 'txtCardConnectionContent'", TextView.class);
        target.imgCardConnectionChevron = Utils.findRequiredViewAsType(source, R.id.imgCardConnectionChevron, "field 'imgCardConnectionChevron'", ImageView.class);
        // The whole card row is the click target and calls onCardClicked.
        view = Utils.findRequiredView(source, R.id.constraintTrxCardWrapper, "field 'constraintTrxCardWrapper' and method 'onCardClicked'");
        target.constraintTrxCardWrapper = Utils.castView(view, R.id.constraintTrxCardWrapper, "field 'constraintTrxCardWrapper'", ConstraintLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCardClicked();
            }
        });
        target.viewGradientBackground = Utils.findRequiredViewAsType(source, R.id.viewGradientBackground, "field 'viewGradientBackground'", View.class);
        // The flipper and keyboard are taken as their own widget types, so the layout must use
        // those classes at these ids.
        target.flipperTransaction = Utils.findRequiredViewAsType(source, R.id.flipperTransaction, "field 'flipperTransaction'", ViewFlipper.class);
        target.customKeyboard = Utils.findRequiredViewAsType(source, R.id.customKeyboard, "field 'customKeyboard'", CustomKeyboard.class);
        // The extra-info chevron has its own handler, apart from the title's onExtraInfoClicked.
        view = Utils.findRequiredView(source, R.id.imgExtraInfoChevron, "field 'imgExtraInfoChevron' and method 'onExtraInfoChevronClicked'");
        target.imgExtraInfoChevron = Utils.castView(view, R.id.imgExtraInfoChevron, "field 'imgExtraInfoChevron'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExtraInfoChevronClicked();
            }
        });
        // List and progress bar are bound without listeners.
        target.recyclerWysiwysList = Utils.findRequiredViewAsType(source, R.id.recyclerWysiwysList, "field 'recyclerWysiwysList'", RecyclerView.class);
        target.progressTrxIok = Utils.findRequiredViewAsType(source, R.id.progressTrxIok, "field 'progressTrxIok'", ProgressBar.class);
    }

    /**
     * Nothing is released here: the activity's fields and the click listeners stay set after
     * unbind.
     */
    @Override
    public void unbind() {
    }
}
