/*
 * Receives presses on the numeric keyboard: a digit as text, delete, and the keyboard's own key
 * with the view that was pressed.
 */
package com.zallador.numerickeyboard.listener;

import android.view.View;

/**
 * Key presses on {@link com.zallador.numerickeyboard.CustomKeyboard}.
 */
public interface KeyboardCallback {

	void onNumberPressed(String number);

	void onDeletePressed();

	void onOwnKeyPressed(View view);
}
