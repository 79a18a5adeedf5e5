package com.jalvanex.camera.vip.subscription;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalvanex.camera.CameraApp;

/**
 * The user's VIP subscription as stored on the device: the purchase the store reports as active.
 */
public class SubscriptionManager {

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences("svip_subscription", 0);
    }

    /** True while the store reports an active subscription. */
    public static boolean isSubscribed() {
        return !TextUtils.isEmpty(getActiveSku());
    }

    public static String getActiveSku() {
        return prefs().getString("active_sku", "");
    }
}
