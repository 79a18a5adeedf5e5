package com.jalvanex.camera.vip;

import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.vip.subscription.SubscriptionManager;

/**
 * The user's VIP level: 1 for a VIP (an active subscription or the VIP bought), 0 otherwise.
 */
public class VipManager {

    public static int getVipLevel() {
        return SubscriptionManager.isVip() || CameraSettings.isVipUser() ? 1 : 0;
    }
}
