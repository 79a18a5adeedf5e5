package com.jalvanex.camera.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.ad.AppInstallInfo;

/**
 * Whether the next basic-info statistic still asks for the collected data (true until it was sent),
 * and the network, install and device facts for the ad and notification SDK set-up.
 */
public class DeviceInfo {
    private static final String KEY_COLLECT = "pref_collect_flag";

    public static boolean getCollectFlag() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getBoolean(KEY_COLLECT, true);
    }

    public static void setCollectFlag(boolean flag) {
        PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).edit().putBoolean(KEY_COLLECT, flag).apply();
    }

    public static boolean isOffline() {
        ConnectivityManager cm = (ConnectivityManager) CameraApp.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info == null || !info.isConnected();
    }

    public static long getInstallTime() {
        return AppInstallInfo.getInstallTimeMillis();
    }

    public static String getDeviceId() {
        return DeviceUtils.getDeviceId();
    }

    /** A device driven by a test harness or a monkey, which must not receive pushes. */
    public static boolean isRestrictedDevice() {
        return ActivityManager.isRunningInTestHarness() || ActivityManager.isUserAMonkey();
    }
}
