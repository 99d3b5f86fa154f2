/*
 * Fluent builder that tints a drawable with one color and places it in an ImageView. Call
 * setDrawable and setColor, then tint, then into; each step returns the same instance so the
 * calls chain.
 */
package com.zallador.core.attributes;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableTinter {

    private Drawable drawable;
    private int color;
    private Drawable tintedDrawable;

    private DrawableTinter(Context context) {
    }

    public static DrawableTinter create(Context context) {
        return new DrawableTinter(context);
    }

    public DrawableTinter setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public DrawableTinter setColor(int color) {
        this.color = color;
        return this;
    }

    public DrawableTinter tint() {
        if (drawable == null) throw new NullPointerException("You need to set Drawable with a setDrawable() method!");
        // A color of 0 counts as unset, so fully transparent black cannot be used as a tint.
        if (color == 0) throw new IllegalStateException("You need to set color with a setColor() or setColorRes() method!");

        // mutate gives the drawable its own state so the tint does not spread to other drawables
        // from the same resource; wrap lets DrawableCompat apply the tint on older API levels.
        tintedDrawable = drawable.mutate();
        tintedDrawable = DrawableCompat.wrap(tintedDrawable);
        DrawableCompat.setTint(tintedDrawable, color);
        // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint.
        DrawableCompat.setTintMode(tintedDrawable, PorterDuff.Mode.SRC_IN);
        return this;
    }

    public void into(ImageView imageView) {
        if (tintedDrawable == null) throw new NullPointerException("You must call the tint() method!");
        imageView.setImageDrawable(tintedDrawable);
    }

}
