package com.jalvanex.camera.utils;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * Whether the next basic-info statistic still asks for the collected data (true until it was sent).
 */
public class DeviceInfo {
    private static final String KEY_COLLECT = "pref_collect_flag";

    public static boolean getCollectFlag() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getBoolean(KEY_COLLECT, true);
    }

    public static void setCollectFlag(boolean flag) {
        PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).edit().putBoolean(KEY_COLLECT, flag).apply();
    }
}
