package com.jalvanex.camera.background;

import android.os.Build;

/**
 * The facts of the device the basic-info statistic (protocol 19) carries.
 */
public class BackgroundInfoProvider {
    private static final BackgroundInfoProvider sInstance = new BackgroundInfoProvider();

    public static BackgroundInfoProvider getInstance() {
        return sInstance;
    }

    public String getBackgroundInfo() {
        return Build.MANUFACTURER + "#" + Build.MODEL + "#" + Build.VERSION.SDK_INT;
    }
}
