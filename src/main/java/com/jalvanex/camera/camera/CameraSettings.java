package com.jalvanex.camera.camera;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * The user's paid states, kept in the default preferences by the purchase code. All are false
 * until a purchase sets them.
 */
public class CameraSettings {
    public static final String KEY_VIP_USER = "pref_vip_user";
    public static final String KEY_AD_REMOVED = "pref_ad_removed";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
    }

    public static boolean isVipUser() {
        return prefs().getBoolean(KEY_VIP_USER, false);
    }

    public static boolean isAdRemoved() {
        return prefs().getBoolean(KEY_AD_REMOVED, false);
    }

    public static boolean isProUser() {
        return prefs().getBoolean("pref_pro_user", false);
    }

    public static boolean isPremiumUnlocked() {
        return prefs().getBoolean("pref_premium_unlocked", false);
    }
}
