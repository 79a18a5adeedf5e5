package com.jalvanex.camera.vip.subscription;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/** Subscription state as the billing check last stored it (nothing subscribed until it says so). */
public class SubscriptionManager {
    private static final String KEY_SUBSCRIBED = "pref_svip_subscribed";

    public static boolean isSubscribed() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getBoolean(KEY_SUBSCRIBED, false);
    }

    /** A subscriber is a VIP user. */
    public static boolean isVip() {
        return isSubscribed();
    }
}
