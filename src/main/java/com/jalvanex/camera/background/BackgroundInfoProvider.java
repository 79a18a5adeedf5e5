package com.jalvanex.camera.background;

import android.os.Build;
import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * The facts of the device the basic-info statistic (protocol 19) carries, and the switches of the
 * camera screen that the background configuration sets (kept in the default preferences).
 */
public class BackgroundInfoProvider {
    private static final BackgroundInfoProvider sInstance = new BackgroundInfoProvider();

    public static BackgroundInfoProvider getInstance() {
        return sInstance;
    }

    public String getBackgroundInfo() {
        return Build.MANUFACTURER + "#" + Build.MODEL + "#" + Build.VERSION.SDK_INT;
    }

    /** Horizontal swipes on the camera screen step through filters and capture modes. */
    public boolean isSwipeEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication())
                .getBoolean("pref_swipe_enabled", true);
    }

    /** The camera's store button is shown as the entry to the home page. */
    public boolean isHomepageEntry() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication())
                .getBoolean("pref_homepage_entry", false);
    }

    /** The background configuration turns on the partner promotion (the gallery's duplicate-photo button). */
    public boolean isBackgroundEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication())
                .getBoolean("pref_background_enabled", false);
    }
}
