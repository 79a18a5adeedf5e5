package com.jalvanex.camera.vip.subscription;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * The VIP subscription state: subscribed while the expiry time that the purchase code stored lies
 * ahead. Nothing stored means not subscribed.
 */
public class SubscriptionManager {
    public static final String KEY_EXPIRY = "pref_subscription_expiry";

    public static boolean isSubscribed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
        return System.currentTimeMillis() < prefs.getLong(KEY_EXPIRY, 0L);
    }
}
