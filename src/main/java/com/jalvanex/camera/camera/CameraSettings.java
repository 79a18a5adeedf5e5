/*
 * Reads and writes the camera's options as typed values in the application's default
 * SharedPreferences, one key per option. Each read falls back to off, "0" or "" when the key was
 * never written. The setters save with apply, while savePurchases uses commit. Of the purchase and
 * unlock flags, only the three that savePurchases writes are set here; the rest are only read.
 * getDataPath builds a folder path without touching preferences.
 */
package com.jalvanex.camera.camera;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

import java.io.File;

/**
 * The camera's own settings, kept in the default preferences.
 */
public class CameraSettings {
    /**
     * These strings are the stored keys; renaming one leaves the old value unreadable, and the
     * getter returns its default.
     */
    private static final String KEY_TIMER = "pref_camera_timer";
    private static final String KEY_SQUARE = "pref_camera_square";
    private static final String KEY_RECT = "pref_camera_rect";
    private static final String KEY_LIGHT = "pref_camera_light";
    private static final String KEY_HDR = "pref_camera_hdr";
    private static final String KEY_GRID = "pref_camera_grid";
    private static final String KEY_MIRROR = "pref_camera_mirror_front";

    /**
     * Looked up on every call rather than cached, so each getter sees the latest write. It depends
     * on CameraApp.getApplication() returning a usable context.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
    }

    /** Self-timer seconds as text: "0", "3", "5" or "10". */
    public static String getTimerValue() {
        // Stored as a string, so callers parse it; nothing here limits it to the four listed
        // values.
        return prefs().getString(KEY_TIMER, "0");
    }

    public static void setTimerValue(String value) {
        // apply writes to disk in the background and returns at once, and a read right after
        // already sees the new value.
        prefs().edit().putString(KEY_TIMER, value).apply();
    }

    public static boolean isSquarePicture() {
        return prefs().getBoolean(KEY_SQUARE, false);
    }

    public static void setSquarePicture(boolean on) {
        prefs().edit().putBoolean(KEY_SQUARE, on).apply();
    }

    /** The 3:4 crop. */
    public static boolean isRectPicture() {
        // Square and rect are separate keys, and nothing here stops both from being on together.
        return prefs().getBoolean(KEY_RECT, false);
    }

    public static void setRectPicture(boolean on) {
        prefs().edit().putBoolean(KEY_RECT, on).apply();
    }

    /** The screen light used instead of a flash by the front camera. */
    public static boolean isLightOn() {
        return prefs().getBoolean(KEY_LIGHT, false);
    }

    public static void setLightOn(boolean on) {
        prefs().edit().putBoolean(KEY_LIGHT, on).apply();
    }

    public static boolean isHdrOn() {
        return prefs().getBoolean(KEY_HDR, false);
    }

    public static void setHdrOn(boolean on) {
        prefs().edit().putBoolean(KEY_HDR, on).apply();
    }

    public static boolean isGridOn() {
        return prefs().getBoolean(KEY_GRID, false);
    }

    public static void setGridOn(boolean on) {
        prefs().edit().putBoolean(KEY_GRID, on).apply();
    }

    /** Whether front-camera pictures are saved mirrored. */
    public static boolean isMirrorFront() {
        return prefs().getBoolean(KEY_MIRROR, false);
    }

    public static void setMirrorFront(boolean on) {
        prefs().edit().putBoolean(KEY_MIRROR, on).apply();
    }

    /** The folder photos and videos are saved in (DCIM/Camera). */
    public static String getDataPath() {
        // Builds the path only: the folder is not created, and the storage root is read on each
        // call. For example, /storage/emulated/0 gives /storage/emulated/0/DCIM/Camera.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        return dir.getAbsolutePath();
    }

    /** Purchases and unlocks as billing last stored them (none until it does). */
    public static boolean isProPurchased() {
        return prefs().getBoolean("pref_pro_purchased", false);
    }

    public static boolean isProUnlocked() {
        return prefs().getBoolean("pref_pro_unlocked", false);
    }

    public static boolean isProGranted() {
        return prefs().getBoolean("pref_pro_granted", false);
    }

    public static boolean isAllFiltersUnlocked() {
        return prefs().getBoolean("pref_all_filters_unlocked", false);
    }

    public static boolean isFilterPackPurchased() {
        return prefs().getBoolean("pref_filter_pack_purchased", false);
    }

    public static boolean isPremiumPurchased() {
        return prefs().getBoolean("pref_premium_purchased", false);
    }

    /** Unlock rewards A to D as stored when granted (none until then). */
    public static boolean isUnlockedA() {
        return prefs().getBoolean("pref_unlocked_a", false);
    }

    public static boolean isUnlockedB() {
        return prefs().getBoolean("pref_unlocked_b", false);
    }

    public static boolean isUnlockedC() {
        return prefs().getBoolean("pref_unlocked_c", false);
    }

    public static boolean isUnlockedD() {
        return prefs().getBoolean("pref_unlocked_d", false);
    }

    /** The composition line style; "" when none is shown. */
    public static String getCompLineStyle() {
        return prefs().getString("pref_comp_line_style", "");
    }

    public static boolean isTouchPhoto() {
        return prefs().getBoolean("pref_touch_photo", false);
    }

    public static boolean isVipUser() {
        return prefs().getBoolean("pref_vip_user", false);
    }

    public static boolean isAdRemoved() {
        return prefs().getBoolean("pref_ad_removed", false);
    }

    /** Stores what billing or the server reports as owned: the VIP, the filter pack, the ad removal. */
    public static void savePurchases(boolean vip, boolean filterPack, boolean adRemoved) {
        // One editor batches the three writes into a single commit.
        SharedPreferences.Editor editor = prefs().edit();
        // Only true is written. A false argument leaves any earlier stored flag unchanged, so a
        // flag set through this method stays set.
        if (vip) editor.putBoolean("pref_vip_user", true);
        if (filterPack) editor.putBoolean("pref_filter_pack_purchased", true);
        if (adRemoved) editor.putBoolean("pref_ad_removed", true);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

    public static boolean isProUser() {
        return prefs().getBoolean("pref_pro_user", false);
    }

    public static boolean isPremiumUnlocked() {
        return prefs().getBoolean("pref_premium_unlocked", false);
    }
}
