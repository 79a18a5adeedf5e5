package com.jalvanex.camera.camera;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * Whether the tilt-shift tip still has to be shown (until it has been touched once).
 */
public class TiltShiftHelper {
    private static final String KEY_TIP = "pref_tilt_shift_tip";

    public static boolean isTipVisible() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getBoolean(KEY_TIP, true);
    }

    public static void setTipVisible(boolean visible) {
        PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).edit()
                .putBoolean(KEY_TIP, visible).apply();
    }
}
