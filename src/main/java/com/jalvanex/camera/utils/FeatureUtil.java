package com.jalvanex.camera.utils;

import android.os.Build;

public final class FeatureUtil {

    private FeatureUtil() {
    }

    /** The system print framework exists from Android 4.4 on. */
    public static boolean isPrintSupported() {
        return Build.VERSION.SDK_INT >= 19;
    }
}
