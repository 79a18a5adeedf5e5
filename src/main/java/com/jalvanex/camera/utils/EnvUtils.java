package com.jalvanex.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvanex.camera.CameraApp;

/**
 * Environment switches kept in the "env" preferences: ads turned off for this environment, and the
 * test-mode US-user setting.
 */
public class EnvUtils {
    public static final String PREFS = "env";
    public static final String KEY_AD_DISABLED = "ad_disabled";
    public static final String KEY_US_USER = "us_user";

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isAdDisabled() {
        return prefs().getBoolean(KEY_AD_DISABLED, false);
    }

    public static void enableUsUser() {
        prefs().edit().putBoolean(KEY_US_USER, true).apply();
    }

    public static void disableUsUser() {
        prefs().edit().putBoolean(KEY_US_USER, false).apply();
    }
}
