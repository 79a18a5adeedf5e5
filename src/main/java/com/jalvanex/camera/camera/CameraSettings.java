package com.jalvanex.camera.camera;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * The camera's settings and the user's purchase state, kept in the default preferences.
 */
public class CameraSettings {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
    }

    /** The composition line style; "" when none is shown. */
    public static String getCompLineStyle() {
        return prefs().getString("pref_comp_line_style", "");
    }

    public static boolean isTouchPhoto() {
        return prefs().getBoolean("pref_touch_photo", false);
    }

    public static boolean isHdr() {
        return prefs().getBoolean("pref_hdr", false);
    }

    public static boolean isSquare() {
        return prefs().getBoolean("pref_square", false);
    }

    public static boolean isLight() {
        return prefs().getBoolean("pref_light", false);
    }

    public static boolean isMirrorFront() {
        return prefs().getBoolean("pref_mirror_front", true);
    }

    /** The fixed-photo delay in seconds. */
    public static int getFixedPhotoDelay() {
        return prefs().getInt("pref_fixed_photo_delay", 0);
    }

    public static boolean isVipUser() {
        return prefs().getBoolean("pref_vip_user", false);
    }

    public static boolean isAdRemoved() {
        return prefs().getBoolean("pref_ad_removed", false);
    }

    public static boolean isProUser() {
        return prefs().getBoolean("pref_pro_user", false);
    }

    public static boolean isPremiumUnlocked() {
        return prefs().getBoolean("pref_premium_unlocked", false);
    }
}
