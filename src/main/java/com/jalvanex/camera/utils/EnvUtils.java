package com.jalvanex.camera.utils;

import android.os.Build;
import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

import java.util.Locale;

/**
 * The user's environment: country, device facts, the switch that turns ads off.
 */
public class EnvUtils {
    public static final String KEY_AD_DISABLED = "pref_ad_disabled";

    public static String getCountry() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    public static String getExtraInfo() {
        return Locale.getDefault().getLanguage() + "||" + Build.VERSION.RELEASE;
    }

    public static boolean isAdDisabled() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getBoolean(KEY_AD_DISABLED, false);
    }
}
