package com.jalvanex.camera.extra.util;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * Helpers of the extra (downloadable) content.
 */
public class ExtraUtils {

    /** Whether the "new" flag is shown on new extra content. */
    public static boolean isNewFlagEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getBoolean("pref_new_flag", true);
    }
}
