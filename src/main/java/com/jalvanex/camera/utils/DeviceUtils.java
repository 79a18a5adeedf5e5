package com.jalvanex.camera.utils;

import android.content.Context;
import android.os.Build;

import com.jalvanex.camera.background.util.AndroidIdProvider;

/**
 * Device facts: installed apps, the device id, the phone model.
 */
public class DeviceUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getDeviceId() {
        return AndroidIdProvider.getAndroidId();
    }

    public static String getPhoneInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The advertising id; this host has no Google Play services, so it is empty. */
    public static String getGadId(Context context) {
        return "";
    }
}
