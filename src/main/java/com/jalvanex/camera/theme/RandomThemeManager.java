/*
 * Reads the random theme switch from the app's default preferences, and it is off when never set.
 * The single instance is built when the class loads, so getInstance needs no locking.
 */
package com.jalvanex.camera.theme;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * The random theme switch.
 */
public class RandomThemeManager {
    private static final RandomThemeManager sInstance = new RandomThemeManager();

    public static RandomThemeManager getInstance() {
        return sInstance;
    }

    public boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getBoolean("pref_random_theme", false);
    }
}
