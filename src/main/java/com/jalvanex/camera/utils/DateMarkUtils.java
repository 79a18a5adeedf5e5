package com.jalvanex.camera.utils;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * The date mark printed on photos: whether it is on, and its date pattern.
 */
public class DateMarkUtils {

    public static boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getBoolean("pref_date_mark", false);
    }

    public static String getFormat() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getString("pref_date_format", "yyyy-MM-dd");
    }
}
