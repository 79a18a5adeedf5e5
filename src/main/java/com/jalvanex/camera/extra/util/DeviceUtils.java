package com.jalvanex.camera.extra.util;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/** The store page that carries a "new" mark until the user opens it. */
public class DeviceUtils {
    private static final String KEY_PENDING = "pref_store_new_pending";
    private static final String KEY_POSITION = "pref_store_new_position";

    public static boolean isPending() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getBoolean(KEY_PENDING, false);
    }

    public static int getPendingPosition() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getInt(KEY_POSITION, -1);
    }

    public static void setPending(boolean pending) {
        PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).edit().putBoolean(KEY_PENDING, pending).apply();
    }

    /** The pending mark is on the filter page (store function 1): the filter button shows it too. */
    public static boolean isNewFilterStyle() {
        return isPending() && getPendingPosition() == 1;
    }
}
