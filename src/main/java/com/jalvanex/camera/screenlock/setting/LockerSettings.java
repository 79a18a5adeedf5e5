package com.jalvanex.camera.screenlock.setting;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * The screen locker's settings.
 */
public class LockerSettings {

    public static boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getBoolean("pref_locker_enabled", false);
    }

    /** The index of the locker's background picture. */
    public static int getBackground() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getInt("pref_locker_bg", 0);
    }
}
