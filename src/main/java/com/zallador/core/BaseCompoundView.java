/*
 * Base for horizontal LinearLayout widgets that build themselves from layout resources. Every
 * constructor funnels into the three-argument one, which fixes the horizontal orientation.
 * Subclasses add children through inflateChild and look up their views in initViews, which runs
 * once XML inflation of this view finishes.
 */
package com.zallador.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public abstract class BaseCompoundView extends LinearLayout {

    public BaseCompoundView(Context context) {
        this(context, null);
    }

    public BaseCompoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCompoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalOrientation();
    }

    private void setHorizontalOrientation() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Inflates resId with no parent, so the layout params of the XML root are not applied, then
     * appends it as the last child and returns it.
     */
    public View inflateChild(Context context, int resId) {
        LayoutInflater inflater = getInflater(context);
        View inflate = inflate(inflater, resId);
        addView(inflate);
        return inflate;
    }

    private static LayoutInflater getInflater(Context context) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View inflate(LayoutInflater inflater, int resId) {
        return inflater.inflate(resId, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    protected abstract void initViews();
}
