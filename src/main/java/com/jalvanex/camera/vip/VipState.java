package com.jalvanex.camera.vip;

/**
 * Whether the sale was on when the current VIP purchase started.
 */
public class VipState {
    private static boolean saleEnabled;

    public static void setSaleEnabled(boolean enabled) {
        saleEnabled = enabled;
    }

    public static boolean isSaleEnabled() {
        return saleEnabled;
    }
}
