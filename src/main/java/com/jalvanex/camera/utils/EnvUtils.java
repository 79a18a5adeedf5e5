package com.jalvanex.camera.utils;

import android.os.Build;
import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.vip.subscription.SubscriptionManager;

import java.util.Locale;

/**
 * The user's environment: country, device facts, the switch that turns ads off.
 */
public class EnvUtils {
    public static final String KEY_AD_DISABLED = "pref_ad_disabled";
    public static final String KEY_US_USER = "pref_us_user";
    public static final String KEY_VIDEO_UNLOCK_DISABLED = "pref_video_unlock_disabled";

    public static String getCountry() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    public static String getExtraInfo() {
        return Locale.getDefault().getLanguage() + "||" + Build.VERSION.RELEASE;
    }

    public static boolean isAdDisabled() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getBoolean(KEY_AD_DISABLED, false);
    }

    /** The test-mode setting that makes this user count as a US user. */
    public static void enableUsUser() {
        PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).edit().putBoolean(KEY_US_USER, true).apply();
    }

    public static void disableUsUser() {
        PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).edit().putBoolean(KEY_US_USER, false).apply();
    }

    public static boolean isCnUser() {
        return "CN".equals(getCountry());
    }

    /** A VIP user holds the VIP flag or an active subscription; both start unpaid. */
    public static boolean isVipUser() {
        return CameraSettings.isVipUser() || SubscriptionManager.isVip();
    }

    /** The switch that turns off unlocking store items by watching a video ad. */
    public static boolean isVideoUnlockDisabled() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getBoolean(KEY_VIDEO_UNLOCK_DISABLED, false);
    }
}
