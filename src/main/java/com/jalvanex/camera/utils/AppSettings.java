package com.jalvanex.camera.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide settings kept in the default preferences.
 */
public class AppSettings {
    private static final String KEY_VERSION_CODE = "pref_saved_version_code";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
    }

    public static int getSavedVersionCode() {
        return prefs().getInt(KEY_VERSION_CODE, 0);
    }

    public static void setSavedVersionCode(int code) {
        prefs().edit().putInt(KEY_VERSION_CODE, code).apply();
    }

    /** The filter bar whose first entry is "Original" (the old one starts with a store entry). */
    public static boolean isNewFilterLayout() {
        return prefs().getBoolean("pref_new_filter_layout", true);
    }

    /** Whether the camera's focus guide has been seen. */
    public static boolean isGuideShown() {
        return prefs().getBoolean("pref_guide_shown", false);
    }

    public static void setGuideShown(boolean shown) {
        prefs().edit().putBoolean("pref_guide_shown", shown).apply();
    }

    public static boolean isRandomFilterTipShown() {
        return prefs().getBoolean("pref_random_filter_tip_shown", false);
    }

    public static void setRandomFilterTipShown(boolean shown) {
        prefs().edit().putBoolean("pref_random_filter_tip_shown", shown).apply();
    }

    /** Seconds between collage shots: 0, 2 or 4. */
    public static int getCollageDelay() {
        return prefs().getInt("pref_collage_delay", 0);
    }

    public static void setCollageDelay(int seconds) {
        prefs().edit().putInt("pref_collage_delay", seconds).apply();
    }

    /** Whether a collage switches cameras between shots. */
    public static boolean isCollageSwitchOn() {
        return prefs().getBoolean("pref_collage_switch", false);
    }

    public static void setCollageSwitchOn(boolean on) {
        prefs().edit().putBoolean("pref_collage_switch", on).apply();
    }

    /** Whether the magazine collage still shows its "new" badge; cleared on the first visit. */
    public static boolean isMagazineNew() {
        return prefs().getBoolean("pref_magazine_badge", true);
    }

    public static void setMagazineNew(boolean show) {
        prefs().edit().putBoolean("pref_magazine_badge", show).apply();
    }

    /** How many pictures the user has saved. */
    public static int getSaveRecord() {
        return prefs().getInt("pref_save_record", 0);
    }

    /** Records one more save after the given count. */
    public static void updateSaveRecord(int count) {
        prefs().edit().putInt("pref_save_record", count + 1).apply();
    }

    /** Whether the beauty tool still shows its "new" badge; cleared on the first visit. */
    public static boolean isBeautyNew() {
        return prefs().getBoolean("pref_beauty_badge", true);
    }

    public static void setBeautyNew(boolean show) {
        prefs().edit().putBoolean("pref_beauty_badge", show).apply();
    }

    /** Whether the editor's guide (tap to dismiss) should still show. */
    public static boolean needShowGuide() {
        return prefs().getBoolean("pref_edit_guide", true);
    }

    public static void setShowEditGuide(boolean show) {
        prefs().edit().putBoolean("pref_edit_guide", show).apply();
    }

    /** The gallery's long-press preview tip is still to be shown once. */
    public static boolean shouldShowLongPressTips() {
        return prefs().getBoolean("pref_long_press_tips", true);
    }

    public static void setLongPressTipsShown(boolean show) {
        prefs().edit().putBoolean("pref_long_press_tips", show).apply();
    }

    /** The "new" badge on the preview's edit button. */
    public static boolean isShowEditNewSign() {
        return prefs().getBoolean("pref_edit_new_sign", true);
    }

    public static void setShowEditNewSign(boolean show) {
        prefs().edit().putBoolean("pref_edit_new_sign", show).apply();
    }

    /** The preview's hint on dynamic photos. */
    public static boolean isShowDynamicHint() {
        return prefs().getBoolean("pref_dynamic_hint", true);
    }

    public static void setShowDynamicHint(boolean show) {
        prefs().edit().putBoolean("pref_dynamic_hint", show).apply();
    }

    /** The page the app opens on. */
    public static int getHomepageIndex() {
        return prefs().getInt("pref_homepage_index", 0);
    }

    /**
     * Minutes still to wait before the next lottery spin: the interval the prize server gave, counted
     * from the last spin and rounded up. 0 or less means a spin may start.
     */
    public static int getLotteryWaitMinutes() {
        long passed = System.currentTimeMillis() - prefs().getLong("pref_last_lottery_time", 0);
        return (int) Math.ceil(prefs().getInt("pref_lottery_interval", 0) - passed / 60000.0);
    }

    public static void setLastLotteryTime(long time) {
        prefs().edit().putLong("pref_last_lottery_time", time).apply();
    }

    /** Minutes to wait after a spin before the next one. */
    public static void setLotteryInterval(int minutes) {
        prefs().edit().putInt("pref_lottery_interval", minutes).apply();
    }

    /** Prizes won today; the count starts again each day. */
    public static int getLotteryCount() {
        return today().equals(prefs().getString("pref_lottery_day", "")) ? prefs().getInt("pref_lottery_count", 0) : 0;
    }

    public static void increaseLotteryCount() {
        prefs().edit().putString("pref_lottery_day", today()).putInt("pref_lottery_count", getLotteryCount() + 1).apply();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
