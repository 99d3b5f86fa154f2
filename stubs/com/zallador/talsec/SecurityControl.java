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

    /**
     * One more root to look under besides the system's own, so that a run can play a rooted phone;
     * the system paths are always looked at.
     */
    public static final String ROOT_PROPERTY = "talsec.root";

    private SecurityControl() {
    }

    /**
     * @return 0 on an ordinary device, 1 where an su binary is found
     */
    public static int checkRootNative() {
        String extraRoot = System.getProperty(ROOT_PROPERTY);
        for (String path : SU_PATHS) {
            if (new File(path).exists() || (extraRoot != null && new File(extraRoot + path).exists())) {
                return 1;
            }
        }
        return 0;
    }
}
