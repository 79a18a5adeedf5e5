package com.jalvanex.camera.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.ad.AppInstallInfo;

/**
 * Network, install and device facts for the ad and notification SDK set-up.
 */
public class DeviceInfo {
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
