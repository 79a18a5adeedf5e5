package com.jalvanex.camera.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * App-wide settings kept in the default preferences.
 */
public class AppSettings {
    private static final String KEY_VERSION_CODE = "pref_saved_version_code";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
    }

    public static int getSavedVersionCode() {
        return prefs().getInt(KEY_VERSION_CODE, 0);
    }

    public static void setSavedVersionCode(int code) {
        prefs().edit().putInt(KEY_VERSION_CODE, code).apply();
    }

    /** The collage timer delay in seconds. */
    public static int getCollageDelay() {
        return prefs().getInt("pref_collage_delay", 0);
    }

    /** The page the app opens on. */
    public static int getHomepageIndex() {
        return prefs().getInt("pref_homepage_index", 0);
    }
}
