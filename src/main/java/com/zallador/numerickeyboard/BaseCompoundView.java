package com.zallador.numerickeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Easy way how to create own Android compound View. Not need to remember
 * inflater.inflate() methods. Everything is encapsulated. You just need
 * to implement constructors with custom layout ID and init view in method
 * {@link #initViews()}.
 *
 */
public abstract class BaseCompoundView extends FrameLayout {

	/**
	 * Use this constructor, if you want to set view manually,
	 * if you don't want to use any custom XML attributes.
	 * Note that you need to initialize views manually after that!
	 * @param context used context
	 */
	public BaseCompoundView(Context context, int layoutId) {
		super(context);
		setup(context, layoutId);
	}

	/**
	 * Use this constructor, if you want to set view manually
	 * and you want to use custom XML attributes.
	 * Note that you need to initialize views manually after that!
	 * @param context used context
	 * @param attrs custom XML attributes
	 */
	public BaseCompoundView(Context context, AttributeSet attrs, int layoutId) {
		super(context, attrs);
		setup(context, layoutId);
	}

	/**
	 * Use this constructor, if you want to set view manually
	 * and you want to use custom XML attributes and define default style too.
	 * Note that you need to initialize views manually after that!
	 * @param context used context
	 * @param attrs custom XML attributes
	 * @param defStyle custom XML style attributes
	 */
	public BaseCompoundView(Context context, AttributeSet attrs, int defStyle, int layoutId) {
		super(context, attrs, defStyle);
		setup(context, layoutId);
	}

	/**
	 * Setup method (inflate layout resource)
	 * @param context used context
	 */
	private void setup(Context context, int layoutId) {
		LayoutInflater inflater = inflaterFrom(context);
		inflateInto(inflater, layoutId);
	}

	/**
	 * Get inflater from context.
	 */
	private static LayoutInflater inflaterFrom(Context context) {
		return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Inflate layout resource into this (should be called before initViews() method!)
	 * @param inflater inflater from context
	 */
	private void inflateInto(LayoutInflater inflater, int layoutId) {
		inflater.inflate(layoutId, this);
	}

	/**
	 * Called when view is inflated. Here should be all views initialized.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		//init all custom views here
		initViews();
	}

	/**
	 * This method is called when all views are initialized
	 * and you can use those views just like any other Android views.
	 */
	protected abstract void initViews();
}
