package com.jalvanex.camera.theme;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * The theme in use.
 */
public class ThemeManager {
    public static final String DEFAULT_THEME = "com.jalvanex.camera.default_theme";
    private static final ThemeManager sInstance = new ThemeManager();

    public static ThemeManager getInstance() {
        return sInstance;
    }

    public String getCurrentTheme() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getString("pref_current_theme", DEFAULT_THEME);
    }
}
