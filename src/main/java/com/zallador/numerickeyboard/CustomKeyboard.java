package com.zallador.numerickeyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import com.zallador.numerickeyboard.listener.KeyboardCallback;
import com.zallador.numerickeyboard.util.KeyboardStyles;

/**
 * Numeric keyboard.
 * This numeric keyboard has set onClickListener for every key automatically -
 * all you need to do is to set {@link KeyboardCallback} with
 * overridden required methods.
 * <p>
 *     This keyboard can be used in both - XML and Java way (using constructor).
 * </p>
 *
 */
public class CustomKeyboard extends BaseCompoundView {

	private static final String TAG = CustomKeyboard.class.getSimpleName();

	// BUTTONS
	private ImageView key0, key1, key2, key3,
			key4, key5, key6, key7, key8, key9,
			keyDel, keyOwn;

	// ROW LAYOUT
	private LinearLayout firstRow, secondRow, thirdRow, fourthRow;

	// ROOT VIEW
	private LinearLayout rootView;

	//PREDEFINED STYLES
	private Drawable pressedDrawable, ownKeyDrawable;
	// -1 stands for a style that is not set, as the attribute readers give it
	private int pressedColor = -1, backgroundColor = -1,
			numberTintColor = -1, deleteTintColor = -1, rowHeight = -1;
	private boolean ownKeyClickable;
	private boolean vibrateOnPress;
	private long vibrateDuration;
	private boolean hapticFeedbackEnabled;
	private int btnPadding = -1;

	private Context context;

	private KeyboardCallback pressedActions;

	public CustomKeyboard(Context context) {
		super(context, R.layout.custom_keyboard);
		this.context = context;

		//this system flag is really hidden
		this.hapticFeedbackEnabled = Settings.System.getInt(context.getContentResolver(), "haptic_feedback_enabled", 0) != 0;
	}

	public CustomKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.custom_keyboard);
		this.context = context;

		//this system flag is really hidden
		this.hapticFeedbackEnabled = Settings.System.getInt(context.getContentResolver(), "haptic_feedback_enabled", 0) != 0;

		if (attrs == null) {
			return;
		}

		rowHeight = KeyboardStyles.getDimensionAttr(context, attrs, R.styleable.CustomKeyboard_rowHeight);
		btnPadding = KeyboardStyles.getDimensionAttr(context, attrs, R.styleable.CustomKeyboard_btnPadding);
		backgroundColor = KeyboardStyles.getColorAttr(context, attrs, R.styleable.CustomKeyboard_backgroundColor);
		pressedColor = KeyboardStyles.getColorAttr(context, attrs, R.styleable.CustomKeyboard_btnPressedColor);
		pressedDrawable = KeyboardStyles.getDrawableAttr(context, attrs, R.styleable.CustomKeyboard_btnPressedColor);
		numberTintColor = KeyboardStyles.getColorAttr(context, attrs, R.styleable.CustomKeyboard_numberTintColor);
		deleteTintColor = KeyboardStyles.getColorAttr(context, attrs, R.styleable.CustomKeyboard_deleteTintColor);
		ownKeyClickable = KeyboardStyles.getBooleanAttr(context, attrs, R.styleable.CustomKeyboard_ownKeyClickable);
		ownKeyDrawable = KeyboardStyles.getDrawableAttr(context, attrs, R.styleable.CustomKeyboard_ownKeyDrawable);
	}

	public CustomKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr, R.layout.custom_keyboard);
		this.context = context;

		//this system flag is really hidden
		this.hapticFeedbackEnabled = Settings.System.getInt(context.getContentResolver(), "haptic_feedback_enabled", 0) != 0;
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(vibrateDuration);
	}

	@Override
	protected void initViews() {
		// BUTTONS
		key0 = (ImageView) findViewById(ViewIds.btnKey0);
		key1 = (ImageView) findViewById(ViewIds.btnKey1);
		key2 = (ImageView) findViewById(ViewIds.btnKey2);
		key3 = (ImageView) findViewById(ViewIds.btnKey3);

		key4 = (ImageView) findViewById(ViewIds.btnKey4);
		key5 = (ImageView) findViewById(ViewIds.btnKey5);
		key6 = (ImageView) findViewById(ViewIds.btnKey6);

		key7 = (ImageView) findViewById(ViewIds.btnKey7);
		key8 = (ImageView) findViewById(ViewIds.btnKey8);
		key9 = (ImageView) findViewById(ViewIds.btnKey9);

		keyDel = (ImageView) findViewById(ViewIds.btnKeyDel);
		keyOwn = (ImageView) findViewById(ViewIds.btnKeyOwn);

		// ROW LAYOUT
		firstRow = (LinearLayout) findViewById(ViewIds.linearFirstRow);
		secondRow = (LinearLayout) findViewById(ViewIds.linearSecondRow);
		thirdRow = (LinearLayout) findViewById(ViewIds.linearThirdRow);
		fourthRow = (LinearLayout) findViewById(ViewIds.linearFourthRow);

		// ROOT VIEW
		rootView = (LinearLayout) findViewById(ViewIds.linearRootView);

		applyStyle();
		bindListeners();
	}

	/**
	 * You can set pressed actions for this keyboard:
	 * {@link KeyboardCallback}
	 * @param pressedActions listener for key presses
	 * @return this keyboard
     */
	public CustomKeyboard setPressedActions(KeyboardCallback pressedActions) {
		this.pressedActions = pressedActions;
		return this;
	}

	/**
	 * Apply predefined styles of keyboard for buttons or row states
	 */
	private void applyStyle() {
		if (rowHeight != -1) {
			//set row height
			firstRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
			secondRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
			thirdRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
			fourthRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
		}
		styleKey(key0);
		styleKey(key1);
		styleKey(key2);
		styleKey(key3);

		styleKey(key4);
		styleKey(key5);
		styleKey(key6);

		styleKey(key7);
		styleKey(key8);
		styleKey(key9);

		styleKey(keyDel);
		styleKey(keyOwn);

		if (backgroundColor != -1) {
			rootView.setBackgroundColor(backgroundColor);
		}
		if (deleteTintColor != -1) {
			tintKey(keyDel, deleteTintColor);
		}

		if (ownKeyDrawable != null) {
			keyOwn.setImageDrawable(ownKeyDrawable);
		}
	}

	/**
	 * Style buttons - set padding, tintColor and backgroundColor
	 * @param key button
     */
	private void styleKey(ImageView key) {
		if (btnPadding != -1) {
			setKeyPadding(key, btnPadding);
		}
		if (key.getBackground() instanceof StateListDrawable) {
			//set custom drawable for default StateListDrawable
			if (pressedDrawable != null) {
				key.setBackgroundDrawable(KeyboardStyles.createStateListDrawable(pressedDrawable,
						getResources().getDrawable(android.R.color.transparent)));
			}
		} else if (key.getBackground() instanceof RippleDrawable) {
			if (pressedColor != -1) {
				key.setBackground(KeyboardStyles.createRippleDrawable(pressedColor, pressedColor));
			}
		}
		if (numberTintColor != -1) {
			tintKey(key, numberTintColor);
		}
	}

	private void setKeysClickable(boolean isClickable) {
		key0.setClickable(isClickable);
		key1.setClickable(isClickable);
		key2.setClickable(isClickable);
		key3.setClickable(isClickable);

		key4.setClickable(isClickable);
		key5.setClickable(isClickable);
		key6.setClickable(isClickable);

		key7.setClickable(isClickable);
		key8.setClickable(isClickable);
		key9.setClickable(isClickable);

		keyDel.setClickable(isClickable);
	}

	public void disableKeys() {
		setKeysClickable(false);
	}

	public void enableKeys() {
		setKeysClickable(true);
	}

	/**
	 * Tint specific key with color
	 * @param key key to tint
	 * @param tintColor tint color
     */
	private void tintKey(ImageView key, int tintColor) {
		DrawableCompat.setTint(key.getDrawable(), tintColor);
	}

	/**
	 * Change all paddings for a key
	 * @param key key to change
	 * @param padding padding for all sides
     */
	private void setKeyPadding(ImageView key, int padding) {
		key.setPadding(padding, padding, padding, padding);
	}

	/**
	 * Set all listeners.
	 * All number keys and the delete key get the listener; the own key
	 * gets it only if it is set as clickable.
	 */
	private void bindListeners() {
		View.OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pressedActions != null) {
					if (vibrateOnPress) {
						if (hapticFeedbackEnabled) {
							vibrate();
						}
					}
					int id = v.getId();
					if (id == ViewIds.btnKey0) {
						pressedActions.onNumberPressed("0");
					} else if (id == ViewIds.btnKey1) {
						pressedActions.onNumberPressed("1");
					} else if (id == ViewIds.btnKey2) {
						pressedActions.onNumberPressed("2");
					} else if (id == ViewIds.btnKey3) {
						pressedActions.onNumberPressed("3");
					} else if (id == ViewIds.btnKey4) {
						pressedActions.onNumberPressed("4");
					} else if (id == ViewIds.btnKey5) {
						pressedActions.onNumberPressed("5");
					} else if (id == ViewIds.btnKey6) {
						pressedActions.onNumberPressed("6");
					} else if (id == ViewIds.btnKey7) {
						pressedActions.onNumberPressed("7");
					} else if (id == ViewIds.btnKey8) {
						pressedActions.onNumberPressed("8");
					} else if (id == ViewIds.btnKey9) {
						pressedActions.onNumberPressed("9");
					} else if (id == ViewIds.btnKeyDel) {
						pressedActions.onDeletePressed();
					} else if (id == ViewIds.btnKeyOwn) {
						pressedActions.onOwnKeyPressed(v);
					}
				} else {
					Log.w(TAG, "You must set CustomKeyboardPressedActions listener!");
				}
			}
		};

		key0.setOnClickListener(listener);
		key1.setOnClickListener(listener);
		key2.setOnClickListener(listener);
		key3.setOnClickListener(listener);

		key4.setOnClickListener(listener);
		key5.setOnClickListener(listener);
		key6.setOnClickListener(listener);

		key7.setOnClickListener(listener);
		key8.setOnClickListener(listener);
		key9.setOnClickListener(listener);

		keyDel.setOnClickListener(listener);

		if (ownKeyClickable) {
			keyOwn.setOnClickListener(listener);
		}
	}
}
