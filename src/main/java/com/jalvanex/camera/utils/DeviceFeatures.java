package com.jalvanex.camera.utils;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * Features switched on for this device by configuration.
 */
public class DeviceFeatures {

    /** Whether the VIP sale (a discounted combo) runs on this device; off unless configured. */
    public static boolean isSaleEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication())
                .getBoolean("pref_sale_enabled", false);
    }
}
