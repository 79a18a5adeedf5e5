package com.jalvanex.camera.background.util;

import android.provider.Settings;

import com.jalvanex.camera.CameraApp;

/**
 * The device's Android id, the id the statistics records carry.
 */
public class AndroidIdProvider {

    public static String getAndroidId() {
        return Settings.Secure.getString(CameraApp.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
