package com.jalvanex.camera.utils;

import android.provider.Settings;

import com.jalvanex.camera.CameraApp;

/**
 * Device facts.
 */
public class DeviceUtils {
    /** The device's Android id. */
    public static String getDeviceId() {
        return Settings.Secure.getString(CameraApp.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
