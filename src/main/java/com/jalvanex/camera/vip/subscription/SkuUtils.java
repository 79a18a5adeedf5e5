package com.jalvanex.camera.vip.subscription;

/**
 * The period of a subscription sku, read from its name.
 */
public class SkuUtils {

    public static boolean isMonthly(String sku) {
        return sku != null && sku.contains("monthly");
    }

    public static boolean isSeason(String sku) {
        return sku != null && sku.contains("season");
    }
}
