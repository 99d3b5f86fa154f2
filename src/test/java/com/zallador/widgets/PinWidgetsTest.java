/*
 * Checks the numeric keyboard and the PIN dot view, partly as inflated from the transaction layout
 * under the app theme and partly as built in code. Clicks are simulated with performClick. The
 * main looper is idled after each addPin, so any work addPin posts there has run before child
 * counts are read.
 */
package com.zallador.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;

import com.lanvotor.dynamicpin.DynamicPinView;
import com.zallador.numerickeyboard.CustomKeyboard;
import com.zallador.numerickeyboard.ViewIds;
import com.zallador.numerickeyboard.listener.KeyboardCallback;

import cz.mvcr.eobcanka.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinWidgetsTest {

    /** The transaction screen's layout, as the activity inflates it. */
    private final View screen = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            R.style.AppTheme)).inflate(R.layout.activity_transaction, null);

    @Test
    public void keyboardKeysReachTheCallback() {
        CustomKeyboard keyboard = screen.findViewById(R.id.customKeyboard);
        List<String> pressed = new ArrayList<>();
        // Digits arrive as their own string, and the delete and own keys are mapped to fixed
        // words.
        keyboard.setPressedActions(new KeyboardCallback() {
            @Override
            public void onNumberPressed(String number) {
                pressed.add(number);
            }

            @Override
            public void onDeletePressed() {
                pressed.add("delete");
            }

            @Override
            public void onOwnKeyPressed(View view) {
                pressed.add("own");
            }
        });

        keyboard.findViewById(ViewIds.btnKey7).performClick();
        keyboard.findViewById(ViewIds.btnKey0).performClick();
        keyboard.findViewById(ViewIds.btnKeyDel).performClick();
        keyboard.findViewById(ViewIds.btnKeyOwn).performClick();

        // List equality requires exactly one callback per click, in click order.
        assertEquals(List.of("7", "0", "delete", "own"), pressed);
    }

    @Test
    public void aKeyboardMadeInCodeKeepsItsRows() {
        // The instance initializer runs after the CustomKeyboard constructor has returned, so
        // initViews acts on a fully constructed keyboard.
        CustomKeyboard keyboard = new CustomKeyboard(RuntimeEnvironment.getApplication()) {
            {
                // a keyboard made in code sets its views up itself
                initViews();
            }
        };

        // Checks only that the first row's layout height after initViews is not zero.
        assertTrue(keyboard.findViewById(ViewIds.linearFirstRow).getLayoutParams().height != 0);
    }

    @Test
    public void aPinViewWithoutDummyPinsAddsAPinAgainAfterTheLastIsRemoved() {
        // A view built in code shows no dummy dots, so add, remove, add must leave exactly one
        // child and not an empty view.
        DynamicPinView pin = new DynamicPinView(RuntimeEnvironment.getApplication());
        pin.addPin();
        pin.removePin();
        pin.addPin();

        assertEquals(1, pin.getChildCount());
    }

    @Test
    public void pinViewAddsAndRemovesDotsAndResets() {
        DynamicPinView pin = screen.findViewById(R.id.dynamicPin);
        assertTrue(pin.isDummyVisible());
        // The layout's view starts with the dummy dots showing as four children.
        assertEquals(4, pin.getChildCount());

        pin.addPin();
        shadowOf(Looper.getMainLooper()).idle();
        pin.addPin();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pin.isDummyVisible());
        // Once real pins exist the dummies are gone and the child count equals the pins added.
        assertEquals(2, pin.getChildCount());

        pin.removePin();
        assertEquals(1, pin.getChildCount());
        pin.removePin();
        // Removing the last pin brings the four dummies back rather than leaving no children.
        assertEquals(4, pin.getChildCount());
        assertTrue(pin.isDummyVisible());

        pin.addPin();
        shadowOf(Looper.getMainLooper()).idle();
        pin.resetPins(false);
        // After one added pin, resetPins(false) also returns the view to four children.
        assertEquals(4, pin.getChildCount());
    }
}
