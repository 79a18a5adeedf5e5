/*
 * Keeps the current theme's package name in the app's default preferences under one key.
 * applyTheme writes it and getCurrentThemeId reads it back, giving DEFAULT_THEME when nothing was
 * ever stored.
 */
package com.jalvanex.camera.theme;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/** The theme in use: the default theme or an installed theme pack, by package name. */
public class ThemeManager {
    public static final String DEFAULT_THEME = "com.jalvanex.camera.default_theme";
    private static final String KEY_THEME = "pref_current_theme";
    private static ThemeManager instance;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public void applyTheme(String packageName) {
        // apply writes to disk in the background, but the next read already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).edit()
                .putString(KEY_THEME, packageName).apply();
    }

    public String getCurrentThemeId() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getString(KEY_THEME, DEFAULT_THEME);
    }
}
