/*
 * Static helpers that each read one styled attribute from an AttributeSet. Each call obtains a
 * fresh TypedArray for attrId and recycles it in a finally block, so nothing leaks when the read
 * throws.
 */
package com.zallador.core.attributes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class TypedAttributes {


    /**
     * index is a position within attrId, not an attribute resource id; an absent color yields 0.
     */
    public static int getColor(Context context, AttributeSet attrs, int [] attrId,  int index) {
        TypedArray ta = context.obtainStyledAttributes(attrs, attrId, 0, 0);
        try {
            return ta.getColor(index, 0);
        } finally {
            ta.recycle();
        }
    }

    public static int getInt(Context context, AttributeSet attrs, int [] attrId,  int index) {
        return getIntWithDefault(context, attrs, attrId, index, 0);
    }

    public static int getIntWithDefault(Context context, AttributeSet attrs, int [] attrId,  int index, int defaultValue) {
        TypedArray ta = context.obtainStyledAttributes(attrs, attrId, 0, 0);
        try {
            return ta.getInt(index, defaultValue);
        } finally {
            ta.recycle();
        }
    }

    /**
     * Here resId is a dimension resource that is resolved before the read as the fallback, so it
     * must exist even when the attribute is set.
     */
    public static int getDimensionPixelSizeOr(Context context, AttributeSet attrs, int [] attrId,  int index, int resId) {
        TypedArray ta = context.obtainStyledAttributes(attrs, attrId, 0, 0);
        try {
            return ta.getDimensionPixelSize(index, context.getResources().getDimensionPixelSize(resId));
        } finally {
            ta.recycle();
        }
    }
}
