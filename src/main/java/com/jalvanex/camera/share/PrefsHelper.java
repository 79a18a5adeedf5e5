/*
 * Static wrappers that read and write single values in the application's default
 * SharedPreferences, fetched through CameraApp.getApplication() on every call. Each save uses
 * commit(), which writes synchronously, so the value is persisted when the method returns. String
 * and boolean reads fall back to an empty string and false, while integer reads use the caller's
 * default.
 */
package com.jalvanex.camera.share;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * Shared preferences helper
 */
public class PrefsHelper {
    public static void saveInt(String key, int value) {
        PreferenceManager
                .getDefaultSharedPreferences(CameraApp.getApplication())
                .edit().putInt(key, value).commit();
    }

    public static void saveString(String key, String value) {
        PreferenceManager
                .getDefaultSharedPreferences(CameraApp.getApplication())
                .edit().putString(key, value).commit();
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException.
     */
    public static void saveBoolean(String key, Boolean value) {
        PreferenceManager
                .getDefaultSharedPreferences(CameraApp.getApplication())
                .edit().putBoolean(key, value).commit();
    }

    /**
     * The returned Integer is never null, because it boxes either the stored int or the given
     * default.
     */
    public static Integer getInt(String key, int defaultValue) {
        return PreferenceManager
                .getDefaultSharedPreferences(CameraApp.getApplication())
                .getInt(key, defaultValue);
    }

    public static String getString(String key) {
        return PreferenceManager
                .getDefaultSharedPreferences(CameraApp.getApplication())
                .getString(key, "");
    }

    /**
     * A key that was never saved reads as false, the same as a saved false.
     */
    public static Boolean getBoolean(String key) {
        return PreferenceManager
                .getDefaultSharedPreferences(CameraApp.getApplication())
                .getBoolean(key, false);
    }
}
