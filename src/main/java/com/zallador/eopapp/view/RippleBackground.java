/*
 * Draws an expanding, fading ripple made of stacked circle views anchored to the bottom right of
 * this layout. init reads the styled attributes and creates one circle child per ripple. Each
 * circle gets three looping animators (scale X, scale Y and alpha), and all of them go into one
 * AnimatorSet. The circles start invisible: startAnimation shows them and starts the set, and
 * stopAnimation ends it. The running flag makes repeated start or stop calls do nothing. Each
 * circle starts a fixed fraction of the duration after the previous one, so the rings follow each
 * other as a steady wave.
 */
package com.zallador.eopapp.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import cz.mvcr.eobcanka.R;

import java.util.ArrayList;

public class RippleBackground extends RelativeLayout {
    /**
     * Length in ms of one grow-and-fade cycle of a single ring; it is also split evenly into the
     * start delays.
     */
    private int duration;
    private int rippleCount;
    /**
     * Scale factor each circle grows to, starting from 1.
     */
    private float maxScale;
    private int rippleColor;
    private float rippleRadius;
    /**
     * 0 draws filled circles and any other value draws outlined rings.
     */
    private int style;
    private Paint paint;
    private float strokeWidth;
    /**
     * Guards startAnimation and stopAnimation so that calling either one twice has no further
     * effect.
     */
    private boolean running = false;
    private ArrayList<Animator> animators;
    private AnimatorSet animatorSet;
    private LayoutParams ringLayoutParams;
    /**
     * Set to duration / rippleCount, so the default values give 3000 / 6 = 500 ms.
     */
    private int delayStep; // between two ripples
    private ArrayList<RippleCircle> rippleViews = new ArrayList<>();

    public RippleBackground(Context context) {
        super(context);
    }

    /**
     * Ending the set moves its animators to their end values. The circles are not set back to
     * invisible.
     */
    public void stopAnimation() {
        if (isRunning()) {
            animatorSet.end();
            running = false;
        }
    }

    private void init(Context context, AttributeSet attrs) {

        // Layout previews skip all setup, so in the editor the view has no circles and no
        // animators.
        if (isInEditMode()) {
            return;
        }
        // Attributes are required here because every size, color and count below is read from
        // them.
        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
        rippleColor = a.getColor(R.styleable.RippleBackground_rb_color, getResources().getColor(R.color.ripple_color));
        strokeWidth = a.getDimension(R.styleable.RippleBackground_rb_strokeWidth, getResources().getDimension(R.dimen.rippleStrokeWidth));
        rippleRadius = a.getDimension(R.styleable.RippleBackground_rb_radius, getResources().getDimension(R.dimen.rippleRadius));
        // The defaults are a 3000 ms cycle, 6 ripples, growth up to 6x and the filled style (0).
        duration = a.getInt(R.styleable.RippleBackground_rb_duration, 3000);
        rippleCount = a.getInt(R.styleable.RippleBackground_rb_rippleAmount, 6);
        maxScale = a.getFloat(R.styleable.RippleBackground_rb_scale, 6.0f);
        style = a.getInt(R.styleable.RippleBackground_rb_type, 0);
        a.recycle();
        // rippleCount must be non-zero or this integer division throws. Any remainder is dropped,
        // for example 1000 / 3 = 333 ms.
        delayStep = duration / rippleCount;
        paint = new Paint();
        paint.setAntiAlias(true);
        if (style == 0) {
            // Filled circles need no stroke inset, so the width is zeroed before the view size and
            // onDraw use it.
            strokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(rippleColor);
        // Each circle view is a square with side 2 × (radius + stroke). For example, a 30 px
        // radius and a 2 px stroke give 64 px, which leaves room for the stroke inside the bounds.
        ringLayoutParams = new LayoutParams((int) ((rippleRadius + strokeWidth) * 2), (int) ((rippleRadius + strokeWidth) * 2));
        ringLayoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        ringLayoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        // The margin dimension in pixels is divided by the display density, so 48 px at density
        // 3.0 gives 16. That number is then applied as a pixel margin on the right and bottom.
        int absoluteSettingsPaddingPx = (int) (getResources().getDimension(R.dimen.settings_fab_margin) / getResources().getDisplayMetrics().density);
        ringLayoutParams.setMargins(0, 0, absoluteSettingsPaddingPx, absoluteSettingsPaddingPx);
        // An AnimatorSet's interpolator applies to all its child animators, so every ring eases in
        // and out the same way.
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animators = new ArrayList<>();
        // Every circle shares ringLayoutParams, so all of them sit stacked on the same spot and
        // differ only in their animation offset.
        for (int i = 0; i < rippleCount; i++) {
            RippleCircle rippleView = new RippleCircle(getContext());
            addView(rippleView, ringLayoutParams);
            rippleViews.add(rippleView);

            // The property names resolve by reflection to setScaleX, setScaleY and setAlpha.
            // Scaling pivots on the view's center by default, so each ring grows around a fixed
            // point.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, maxScale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            // Circle i starts i × delayStep ms late, so with the defaults the six rings start at
            // 0, 500, …, 2500 ms. The delay applies only to the first run, and later repeats
            // follow back to back, which keeps the offset.
            scaleXAnimator.setStartDelay(i * delayStep);
            scaleXAnimator.setDuration(duration);
            animators.add(scaleXAnimator);


            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, maxScale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * delayStep);
            scaleYAnimator.setDuration(duration);
            animators.add(scaleYAnimator);
            // Alpha falls from 1 to 0 over the same duration as the scaling, so each ring is
            // invisible by the time it reaches maxScale and restarts small and opaque.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * delayStep);
            alphaAnimator.setDuration(duration);
            animators.add(alphaAnimator);
        }
        // All animators run in parallel, and only their start delays stagger them.
        animatorSet.playTogether(animators);
    }

    public void startAnimation() {
        if (!isRunning()) {
            // Circles are created invisible, so they appear only once the animation begins.
            for (RippleCircle ripple : rippleViews) {
                ripple.setVisibility(View.VISIBLE);
            }

            animatorSet.start();
            running = true;
        }
    }

    /**
     * A single ring that draws with the enclosing view's paint and strokeWidth. Both are set by
     * init before any drawing happens.
     */
    private class RippleCircle extends View {
        public RippleCircle(Context context) {
            super(context);
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // Draws the circle in the top-left square of side min(w, h), inset by the stroke
            // width. For example, a 64 px square gives a center at 32 and a circle radius of 30
            // with a 2 px stroke.
            int radius = Math.min(w, h) / 2;
            canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        }
    }

    /**
     * Used for inflation from XML. init then builds the circles and animators from the given
     * attributes.
     */
    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public boolean isRunning() {
        return running;
    }
}
