/*
 * Draws a row of pin images whose count grows and shrinks only at the end of the row. It starts
 * with dummyLength placeholder dummies. The first addPin slides every dummy toward the container's
 * center, clears them and puts one real pin in their place. Later addPin and removePin calls
 * append or drop the last pin under a LayoutTransition, and removing the last real pin brings the
 * dummies back. The dummyVisible flag picks the branch in each public method, and it is saved and
 * restored together with the child count.
 */
package com.lanvotor.dynamicpin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.zallador.core.BaseCompoundView;
import com.zallador.core.attributes.DrawableTinter;
import com.zallador.core.attributes.TypedAttributes;

/**
 * Shows diagram with dynamic number of points inside.
 * First it adds fixed amount of points into diagram.
 * After that add/remove point to diagram doesn't move rest points
 * and each point is added/removed at the end of diagram.
 */
public class DynamicPinView extends BaseCompoundView {

    /**
     * With zero, initDummyPins adds nothing and dummyVisible stays false, so the first addPin
     * appends pin 0 directly without any collapse.
     */
    private int dummyLength;
    /**
     * Milliseconds used both for the dummy collapse and for every LayoutTransition; read from
     * dPinAnimDuration with the integer resource passed as default.
     */
    private int animDuration;
    /**
     * Tint for real pins; zero leaves the drawable's own color.
     */
    private int pinColor;
    private int dummyColor;
    /**
     * Left padding on every real pin after the first, so adjacent pins sit pinSpacing pixels
     * apart.
     */
    private int pinSpacing;
    /**
     * Split into halves around each dummy, so two neighbouring dummies also end up dummySpacing
     * apart.
     */
    private int dummySpacing;
    /**
     * True while the placeholders fill the view; decides whether addPin collapses or appends, and
     * whether removePin does anything.
     */
    private boolean dummyVisible;


    public DynamicPinView(Context context) {
        this(context, null);
    }

    public DynamicPinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicPinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.animDuration = TypedAttributes.getIntWithDefault(context, attrs,
                R.styleable.DynamicPinView,
                R.styleable.DynamicPinView_dPinAnimDuration,
                getResources().getInteger(R.integer.dynamic_pin_pin_switcher_anim_duration));
        this.pinColor = TypedAttributes.getColor(context, attrs,
                R.styleable.DynamicPinView, R.styleable.DynamicPinView_dPinColor);
        this.pinSpacing = TypedAttributes.getDimensionPixelSizeOr(context, attrs,
                R.styleable.DynamicPinView,
                R.styleable.DynamicPinView_dPinSpacingBetweenDots,
                R.dimen.dynamic_pin_pin_switcher_margin_horizontal);
        this.dummyLength = TypedAttributes.getInt(context, attrs,
                R.styleable.DynamicPinView,
                R.styleable.DynamicPinView_dummyLength);
        this.dummySpacing = TypedAttributes.getDimensionPixelSizeOr(context, attrs,
                R.styleable.DynamicPinView,
                R.styleable.DynamicPinView_dummySpacingBetweenDots,
                R.dimen.dynamic_pin_pin_switcher_margin_horizontal);
        this.dummyColor = TypedAttributes.getColor(context, attrs,
                R.styleable.DynamicPinView, R.styleable.DynamicPinView_dummyColor);
    }

    @Override
    protected void initViews() {
        initDummyPins(getContext());
    }

    private void initDummyPins(Context context) {
        // A view configured without dummies starts empty and never shows the collapse animation.
        if (this.dummyLength == 0) {
            return;
        }

        addDummyPins(context);
    }

    private void addDummyPins(Context context) {
        // Set before the loop and even when dummyLength is zero; in that case animatePinsOut finds
        // no children and swaps in the first pin at once.
        this.dummyVisible = true;
        ImageView dummyPin;
        int dummyPinLength = this.dummyLength;
        // With dummyLength 4 and dummySpacing 10, dummy 0 gets right padding 5, dummies 1 and 2
        // get 5 on both sides, and dummy 3 gets left padding 5, giving 10 px between pairs and
        // none at the outer edges. With a single dummy, index 0 is also the last, so the second
        // branch gives it left padding 5.
        for (int i = 0; i < dummyPinLength; i++) {
            dummyPin = (ImageView) inflateChild(context, R.layout.dynamic_pin_layout);
            if (i > 0 && i < dummyPinLength - 1) {
                dummyPin.setPadding(dummySpacing / 2, 0, dummySpacing / 2, 0);
            } else if (i == dummyPinLength - 1) {
                dummyPin.setPadding(dummySpacing / 2, 0, 0, 0);
            } else if (i == 0) {
                dummyPin.setPadding(0, 0, dummySpacing / 2, 0);
            }

            if (this.dummyColor != 0) {
                applyPinColor(context, dummyPin, this.dummyColor);
            }
        }
    }

    /**
     * Tints the image's current drawable and sets the result back on the same view; shared by
     * dummies and real pins.
     */
    private void applyPinColor(Context context, ImageView dummyPin, int color) {
        DrawableTinter tinter = DrawableTinter.create(context);
        tinter.setColor(color);
        tinter.setDrawable(dummyPin.getDrawable());
        tinter.tint();
        tinter.into(dummyPin);
    }

    /**
     * Built fresh each time it is installed, with animDuration as its duration.
     */
    private LayoutTransition createLayoutTransition() {
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setDuration(this.animDuration);
        return layoutTransition;
    }


    /**
     * The running dummy collapse, or null; cleared by its own end listener and by cancelAnimation.
     */
    private AnimatorSet animatorSet;

    /**
     * end() jumps the collapse to its final state and runs the end listener, so a pending swap
     * from dummies to the first pin still happens before the caller goes on. Two quick addPin
     * calls therefore give pin 0 from the ended collapse, then pin 1 appended.
     */
    private void cancelAnimation() {
        if (this.animatorSet != null) {
            this.animatorSet.end();
            this.animatorSet = null;
        }
    }

    public boolean isDummyVisible() {
        return dummyVisible;
    }

    /**
     * Removes the last pin from diagram. When no pin is left, the dummy pins are shown again.
     */
    public void removePin() {
        // A removePin during the collapse first completes the swap, then removes that first pin,
        // which rebuilds the dummies.
        cancelAnimation();
        if (getChildCount() == 0) {
            return;
        }

        // While dummies are shown there is no real pin to take away, so the call does nothing.
        if (!isDummyVisible()) {
            int childCount = getChildCount();
            removeViewAt(childCount - 1);
            // childCount was read before removal, so 1 means the view is now empty; addDummyPins
            // rebuilds the dummies and sets dummyVisible back to true.
            if (childCount == 1) {
                addDummyPins(getContext());
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState below.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.dummyVisible = savedState.dummyShown;
        // Does nothing when dummies were shown, leaving current children as they are; otherwise
        // rebuilds pinCount real pins.
        populatePins(savedState.pinCount);
        // Installed only after the rebuild, so restored pins appear without animation, and only
        // when real pins are shown, matching the state addPin leaves.
        if (!this.dummyVisible) {
            setLayoutTransition(createLayoutTransition());
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.dummyShown = this.dummyVisible;
        // While dummies are shown this counts dummies, but restore ignores the count in that case.
        savedState.pinCount = this.getChildCount();
        return savedState;
    }

    /**
     * Adds a pin at the end of diagram. While dummy pins are shown, they first collapse
     * to the center and are replaced by the first pin.
     */
    public void addPin() {
        cancelAnimation();

        if (isDummyVisible()) {
            // The transition is removed so the bulk removal and the first pin are not animated on
            // top of the collapse; the end listener installs a new one for later single adds and
            // removes.
            setLayoutTransition(null);
            animatePinsOut(animDuration, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The set has finished, so the reference is dropped and a later
                    // cancelAnimation has nothing to end.
                    animatorSet = null;
                    DynamicPinView.this.removeAllViews();
                    addPin(0);
                    setLayoutTransition(createLayoutTransition());
                }
            });
        } else {
            // The index equals the current count, so the new pin goes last and gets left padding
            // unless it is the only one.
            this.addPin(getChildCount());
        }
    }

    /**
     * i only decides padding: index 0 gets none, any later index gets pinSpacing on the left, the
     * same rule populatePins uses.
     */
    private void addPin(int i) {
        ImageView pin = (ImageView) inflateChild(getContext(), R.layout.dynamic_pin_layout);
        if (i > 0) {
            pin.setPadding(this.pinSpacing, 0, 0, 0);
        }

        if (this.pinColor != 0) {
            applyPinColor(getContext(), pin, this.pinColor);
        }
    }

    private void animatePinsOut(long duration, AnimatorListenerAdapter listener) {
        // Only the first collapse runs; the flag flips before the animation so every later call
        // treats the dummies as gone.
        if (!isDummyVisible()) {
            return;
        }
        dummyVisible = false;


        if (getChildCount() == 0) {
            // nothing to collapse: the first pin comes at once
            listener.onAnimationEnd(null);
            return;
        }

        // Half of the width in integer pixels, widened to float.
        float containerCX = getWidth() / 2;
        ObjectAnimator[] animators = new ObjectAnimator[getChildCount()];
        for (int i = 0; i < getChildCount(); i++) {
            ImageView pin = (ImageView) getChildAt(i);
            // Both branches yield container center minus pin center. Width 200, pin x 20 and width
            // 10: 100 - (20 + 5) = 75, a move right; pin x 150: (150 + 5 - 100) * -1 = -55, a move
            // left. Each pin's center ends at 100.
            if (containerCX > pin.getX()) {
                animators[i] = ObjectAnimator.ofFloat(pin, "translationX",
                        containerCX -
                                (pin.getX() + (pin.getWidth() / 2))).setDuration(duration);
            } else {
                animators[i] = ObjectAnimator.ofFloat(pin, "translationX",
                        (pin.getX() + (pin.getWidth() / 2) - containerCX) * -1).setDuration(duration);
            }
            animators[i].setInterpolator(new AccelerateDecelerateInterpolator());

        }
        // All dummies move together; the listener fires once for the whole set and performs the
        // swap.
        this.animatorSet = new AnimatorSet();
        this.animatorSet.playTogether(animators);
        this.animatorSet.addListener(listener);
        this.animatorSet.start();
    }

    private void populatePins(int pinCount) {
        if (dummyVisible) {
            return;
        }
        // Clears whatever children exist so exactly pinCount pins remain.
        removeAllViews();
        for (int i = 0; i < pinCount; i++) {
            ImageView pin = (ImageView) inflateChild(getContext(), R.layout.dynamic_pin_layout);
            if (i > 0) {
                pin.setPadding(this.pinSpacing, 0, 0, 0);
            }

            if (this.pinColor != 0) {
                applyPinColor(getContext(), pin, this.pinColor);
            }
        }
    }

    /**
     * Resets child pins to initial state.
     *
     * @param isAnimated whether the layout change is animated
     */
    public void resetPins(boolean isAnimated) {
        // Ends any collapse first; otherwise its listener would later clear the dummies added
        // below.
        cancelAnimation();
        // With animation the current transition is kept, which may be null if no collapse has
        // finished yet.
        if (!isAnimated) {
            setLayoutTransition(null);
        }
        removeAllViews();
        // Always rebuilds the dummies and sets dummyVisible, even if only dummies were shown
        // before.
        addDummyPins(getContext());
    }

    /**
     * Carries the child count and the dummy flag across state loss; the field order in
     * writeToParcel must match the Parcel constructor.
     */
    private static class SavedState extends View.BaseSavedState {
        private int pinCount;
        private boolean dummyShown;

        private SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            this.pinCount = in.readInt();
            this.dummyShown = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(pinCount);
            // Stored as one byte and read back as true when nonzero.
            dest.writeByte(dummyShown ? (byte) 1 : (byte) 0);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
