package com.zallador.numerickeyboard.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.zallador.numerickeyboard.R;

/**
 * Reads the keyboard's style attributes and builds its key backgrounds.
 */
public final class KeyboardStyles {

	private KeyboardStyles() {
	}

	/**
	 * @return the dimension in pixels, or -1 when it is not set
	 */
	public static int getDimensionAttr(Context context, AttributeSet attrs, int index) {
		return read(context, attrs, array -> array.getDimensionPixelSize(index, -1));
	}

	/**
	 * @return the color, or -1 when it is not set
	 */
	public static int getColorAttr(Context context, AttributeSet attrs, int index) {
		return read(context, attrs, array -> array.getColor(index, -1));
	}

	/**
	 * @return the drawable, or null when it is not set
	 */
	public static Drawable getDrawableAttr(Context context, AttributeSet attrs, int index) {
		return read(context, attrs, array -> array.getDrawable(index));
	}

	public static boolean getBooleanAttr(Context context, AttributeSet attrs, int index) {
		return read(context, attrs, array -> array.getBoolean(index, false));
	}

	/** One value read from the keyboard's attributes (java.util.function needs API 24). */
	private interface AttributeReader<V> {
		V read(TypedArray array);
	}

	/**
	 * Reads one value of the keyboard's attributes and recycles them.
	 */
	private static <V> V read(Context context, AttributeSet attrs, AttributeReader<V> reader) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomKeyboard);
		try {
			return reader.read(array);
		} finally {
			array.recycle();
		}
	}

	/**
	 * @return a background that shows the pressed drawable while pressed and the other one else
	 */
	public static StateListDrawable createStateListDrawable(Drawable pressed, Drawable normal) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{android.R.attr.state_pressed}, pressed);
		states.addState(new int[]{}, normal);
		return states;
	}

	public static RippleDrawable createRippleDrawable(int rippleColor, int maskColor) {
		return new RippleDrawable(ColorStateList.valueOf(rippleColor), null, new ColorDrawable(maskColor));
	}
}
