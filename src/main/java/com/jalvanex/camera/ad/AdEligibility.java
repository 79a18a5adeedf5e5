/*
 * Decides whether ads may appear by combining static flags from EnvUtils, CameraSettings and
 * SubscriptionManager. Each method reads those flags on every call and keeps no state, so its
 * answer follows their current values.
 */
package com.jalvanex.camera.ad;

import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.utils.EnvUtils;
import com.jalvanex.camera.vip.subscription.SubscriptionManager;

/**
 * Ad eligibility checks.
 */
public class AdEligibility {

    /** True if ads should be shown in the current context */
    public static boolean canShowAds() {
        // Ads are allowed only when none of the four suppressing flags is set; any one of them,
        // such as an active subscription, turns ads off.
        return !EnvUtils.isAdDisabled()
                && !CameraSettings.isVipUser()
                && !CameraSettings.isAdRemoved()
                && !SubscriptionManager.isSubscribed();
    }

    public static boolean isPremiumUser() {
        return CameraSettings.isProUser()
                || CameraSettings.isPremiumUnlocked()
                || CameraSettings.isVipUser()
                || SubscriptionManager.isSubscribed();
    }

    /** True if the user has an active VIP subscription */
    public static boolean isVipSubscribed() {
        return SubscriptionManager.isSubscribed();
    }

    public static boolean shouldHideAds() {
        return EnvUtils.isAdDisabled()
                || SubscriptionManager.isSubscribed();
    }

    public static boolean isAdFreeMode() {
        return EnvUtils.isAdDisabled()
                || SubscriptionManager.isSubscribed();
    }
}
