/*
 * Stand-in for the native root-detection library (not available here). It reports a rooted
 * device only where the usual sign of one is present: an su binary on the system paths.
 */
package com.zallador.talsec;

import java.io.File;

public final class SecurityControl {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su",
            "/data/local/bin/su"
    };

    /** Where the system paths start; a setting so that a run can play a rooted phone. */
    public static final String ROOT_PROPERTY = "talsec.root";

    private SecurityControl() {
    }

    /**
     * @return 0 on an ordinary device, 1 where an su binary is found
     */
    public static int checkRootNative() {
        String root = System.getProperty(ROOT_PROPERTY, "");
        for (String path : SU_PATHS) {
            if (new File(root + path).exists()) {
                return 1;
            }
        }
        return 0;
    }
}
