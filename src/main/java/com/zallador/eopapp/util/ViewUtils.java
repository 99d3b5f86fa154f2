/*
 * Static helpers for screens. They mark windows secure, paint gradient backgrounds and style
 * buttons with rounded three-color gradients in four enabled or disabled looks. They also check
 * runtime permissions, test the stored minimum version and read or toggle the default Bluetooth
 * adapter. The button styles share the same gradient and corner constants and differ only in
 * colors and clickability.
 */
package com.zallador.eopapp.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.ArraySet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import app.trust.prefs.PrefTrustStore;
import app.logging.Logger;

import com.zallador.eopapp.preferences.PreferenceKey;

import cz.mvcr.eobcanka.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ViewUtils {
    private final static String LOG_TAG = ViewUtils.class.getSimpleName();

    /**
     * Defines positions of the gradient.
     */
    private static final float[] GRADIENT_POINTS = new float[]{0.874f, 1.208f, 0.926f, 0.125f};

    /**
     * Defines stop positions of the gradient.
     */
    private static final float[] GRADIENT_STOPS = new float[]{0f, 0.725f, 1f};

    /**
     * Defines corner radius used by rounded corners.
     */
    private static final float[] CORNER_RADII = new float[]{15f, 15f, 15f, 15f, 15f, 15f, 15f, 15f};


    public static void applySecureWindow(
            Window window,
            View view,
            GradientBackground gradientBackground,
            Context context
    ) {
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays; it
        // is set before the gradient is applied.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        gradientBackground.apply(view, context);
    }


    /**
     * Disabled styles make the button unclickable but keep it fully opaque, so the disabled look
     * comes only from its color set.
     */
    public static void styleNegativeDisabledButton(Button button, Context context) {

        // GRADIENT_POINTS are fractions of the button size, so on a 100 by 40 button the gradient
        // runs from (87.4, 48.32) to (92.6, 5), nearly straight up. The three colors line up with
        // the three GRADIENT_STOPS.
        GradientBackground gradientBackground = GradientBackground.create(GRADIENT_POINTS, GRADIENT_STOPS);
        gradientBackground.setColors(new int[]{
                R.color.btn_negative_disabled_red,
                R.color.btn_negative_disabled_transition,
                R.color.btn_negative_disabled_pink
        });
        // CORNER_RADII gives 15 as the x and y radius of each of the four corners.
        gradientBackground.applyWithCorners(button, CORNER_RADII, context);
        button.setClickable(false);
        button.setAlpha(1f);
    }

    /**
     * Uses the same gradient and corners as the other styles; enabled styles make the button
     * clickable again.
     */
    public static void stylePositiveButton(Button button, Context context) {

        GradientBackground gradientBackground = GradientBackground.create(GRADIENT_POINTS, GRADIENT_STOPS);
        gradientBackground.setColors(new int[]{
                R.color.btn_positive_blue,
                R.color.btn_positive_transition,
                R.color.btn_positive_light_blue
        });
        gradientBackground.applyWithCorners(button, CORNER_RADII, context);
        button.setClickable(true);
        button.setAlpha(1f);
    }

    public static void stylePositiveDisabledButton(Button button, Context context) {

        GradientBackground gradientBackground = GradientBackground.create(GRADIENT_POINTS, GRADIENT_STOPS);
        gradientBackground.setColors(new int[]{
                R.color.btn_positive_disabled_blue,
                R.color.btn_positive_disabled_transition,
                R.color.btn_positive_disabled_light_blue
        });
        gradientBackground.applyWithCorners(button, CORNER_RADII, context);
        button.setClickable(false);
        button.setAlpha(1f);
    }

    public static void styleNegativeButton(Button button, Context context) {

        GradientBackground gradientBackground = GradientBackground.create(GRADIENT_POINTS, GRADIENT_STOPS);
        gradientBackground.setColors(new int[]{
                R.color.btn_negative_red,
                R.color.btn_negative_transition,
                R.color.btn_negative_pink
        });
        gradientBackground.applyWithCorners(button, CORNER_RADII, context);
        button.setClickable(true);
        button.setAlpha(1f);

    }


    /**
     * Filters already granted permissions
     *
     * @param permissions Permissions to check.
     * @param context     Application context.
     * @return Filtered out permissions that are denied.
     */
    public static Set<String> filterDeniedPermissions(Set<String> permissions, Context context) {

        // If context is null, return an empty set.
        if (context == null) {
            // Collections.emptySet is immutable, so callers must not add to the result.
            return Collections.emptySet();
        }

        Set<String> deniedPermissions;

        // ArraySet requires API 23; below it a HashSet is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deniedPermissions = new ArraySet<>();
        } else {
            deniedPermissions = new HashSet<>();
        }

        // A null permissions set throws here, and an empty one gives an empty result.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED
                    ) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions;
    }

    /**
     * Loops the given permissions and checks if all of them are granted in the context.
     *
     * @param permissions The set of permissions
     * @param context     The context
     * @return {@code true} if all permissions are granted,
     * {@code false} otherwise.
     */
    public static boolean hasAllPermissions(Set<String> permissions, Context context) {
        // If context is null, return false.
        if (context == null) {
            return false;
        }

        // With a non-null context, an empty set returns true because there is nothing to fail.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        // All the permissions are granted.
        return true;
    }

    public static boolean isMinVersionSupported(PrefTrustStore config) {
        // If no minimum was stored, 2825 is used, and it passes the check.
        String minVersion = config.getString(PreferenceKey.MIN_VERSION.name(), "2825");
        // The stored number must be at most 2828: 2828 passes and 2829 fails. A non-integer such
        // as 2.1 throws NumberFormatException.
        return Integer.parseInt(minVersion) <= 2828;
    }
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Counts as disabled when the device has no default adapter.
        if (bluetoothAdapter == null) {
            Logger.logError(LOG_TAG, "Device doesn't support Bluetooth.");
            return false;
        }

        return bluetoothAdapter.isEnabled();
    }

    /**
     * Action 0 turns Bluetooth on and action 1 turns it off, each only when the adapter is in the
     * opposite state; the return value is what enable or disable reports.
     */
    public static boolean setBluetoothEnabled(int action) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (action == 0 && !isEnabled) {
            return bluetoothAdapter.enable();
        } else if (action == 1 && isEnabled) {
            return bluetoothAdapter.disable();
        }
        // Also returns false when the adapter is already in the requested state, such as action 0
        // with Bluetooth on, and for any action other than 0 or 1.
        return false;
    }
}
