package com.zallador.eopapp.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import androidx.core.content.ContextCompat;

import cz.mvcr.eobcanka.R;

public class GradientBackground {

    private static final float[] DEFAULT_POSITIONS = new float[]{0f, 1f, 0.075f, -0.5625f};

    private static final float[] DEFAULT_STOPS = new float[]{0f, 0.61f, 1f};

    private float[] positions;

    private float[] stops;

    private int[] colorIds = new int[]{
            R.color.main_gradient_blue,
            R.color.main_gradient_violet,
            R.color.main_gradient_red
    };

    private GradientBackground(float[] positions, float[] stops) {
        this.positions = positions;
        this.stops = stops;
    }

    /**
     * Creates new instance of {@link GradientBackground}.
     *
     * @param positions     Defines positions of the gradient.
     *                      Must contain 4 elements.
     * @param stops         Defines stop positions of the gradient.
     * @return An instance of {@link GradientBackground}
     */
    public static GradientBackground create(
            float[] positions,
            float[] stops

    ) {
        if (null == positions) {
            positions = DEFAULT_POSITIONS;
        }

        if (null == stops) {
            stops = DEFAULT_STOPS;
        }

        if (positions.length != 4) {
            throw new RuntimeException(
                    "Given only " + positions.length + " instead of 4.");
        }

        return new GradientBackground(positions, stops);
    }

    void setColors(int colorIds[]) {
        this.colorIds = colorIds;
    }

    /**
     * Applies gradient defined with {@link GradientBackground#create(float[], float[])}
     * to given view.
     *
     * @param target  View to apply gradient to.
     * @param context Application context.
     */
    public void apply(View target, final Context context) {
        this.applyWithCorners(target, new float[]{0, 0, 0, 0, 0, 0, 0, 0}, context);
    }

    /**
     * Applies gradient with rounded corners defined with
     * {@link GradientBackground#create(float[], float[])} to given view.
     *
     * @param target  View to apply gradient to.
     * @param corners Defines radius for all four rounded corners.
     * @param context Application context.
     */
    public void applyWithCorners(View target, float[] corners, final Context context) {
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {

                float density = Resources.getSystem().getDisplayMetrics().density;

                int colors[] = new int[colorIds.length];

                // Create Shader here.
                for (int i = 0; i < colorIds.length; i++) {
                    colors[i] = ContextCompat.getColor(context, colorIds[i]);
                }

                return new LinearGradient(
                        positions[0] * width,
                        positions[1] * height,
                        positions[2] * width,
                        positions[3] * height,
                        colors,
                        stops,
                        Shader.TileMode.CLAMP
                );
            }
        };

        // Add shape with custom corners.
        PaintDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());

        // Make drawable take height and width from target.
        drawable.setShaderFactory(shaderFactory);
        drawable.setCornerRadii(corners);
        Drawable[] drawables = new Drawable[]{drawable};

        target.setBackground(new LayerDrawable(drawables));
    }
}
