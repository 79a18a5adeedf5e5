package com.jalvanex.camera.vip.subscription;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.iab.SkuDetails;

/**
 * The user's VIP subscription as stored on the device: the sku whose time is being used, when its
 * current period started, the purchase the store reports as active, and the store prices.
 */
public class SubscriptionManager {
    private static boolean sSynced;

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences("svip_subscription", 0);
    }

    /** Whether billing was queried successfully since the app started. */
    public static boolean isSynced() {
        return sSynced;
    }

    public static void setSynced(boolean synced) {
        sSynced = synced;
    }

    /** True while the store reports an active subscription. */
    public static boolean isSubscribed() {
        return !TextUtils.isEmpty(getActiveSku());
    }

    public static long getLastCheckTime() {
        return prefs().getLong("last_check_time", 0);
    }

    public static void setLastCheckTime(long time) {
        prefs().edit().putLong("last_check_time", time).commit();
    }

    /** A stored subscription has time to deduct. */
    public static boolean shouldDeduct() {
        return !TextUtils.isEmpty(getSku());
    }

    public static long getLastDeductionTime() {
        return prefs().getLong("last_deduction_time", 0);
    }

    public static void setLastDeductionTime(long time) {
        prefs().edit().putLong("last_deduction_time", time).commit();
    }

    public static String getSku() {
        return prefs().getString("sku", "");
    }

    public static void setSku(String sku) {
        prefs().edit().putString("sku", sku).commit();
    }

    public static String getActiveSku() {
        return prefs().getString("active_sku", "");
    }

    /** The subscription the store reports as owned; "" when none is. */
    public static void setActiveSku(String sku) {
        prefs().edit().putString("active_sku", sku).commit();
    }

    public static String getToken() {
        return prefs().getString("token", "");
    }

    public static String getReceipt() {
        return prefs().getString("receipt", "");
    }

    /** Keeps the price of each sku given; null ones are left as they were. */
    public static void setPrices(SkuDetails monthly, SkuDetails yearly, SkuDetails yearlyOnSale, SkuDetails other1,
            SkuDetails other2, SkuDetails other3, SkuDetails season) {
        SharedPreferences.Editor editor = prefs().edit();
        for (SkuDetails d : new SkuDetails[]{monthly, yearly, yearlyOnSale, other1, other2, other3, season}) {
            if (d != null) editor.putString("price_" + d.getSku(), d.getPrice());
        }
        editor.commit();
    }

    /** The coin prices of the plans, as CoinRefresher stored them in "coin_prices" under the plan id. */
    private static int getCoinPrice(String planId) {
        return CameraApp.getApplication().getSharedPreferences("coin_prices", 0).getInt(planId, 0);
    }

    public static int getMonthPrice() {
        return getCoinPrice("9");
    }

    public static int getSeasonPrice() {
        return getCoinPrice("10");
    }

    public static int getYearPrice() {
        return getCoinPrice("11");
    }

    /** Set when a VIP plan was bought with coins. */
    public static void setCoinVipActive(boolean active) {
        prefs().edit().putBoolean("coin_vip_active", active).commit();
    }

    /** A subscriber, or a user who bought a plan with coins, is a VIP user. */
    public static boolean isVip() {
        return isSubscribed() || prefs().getBoolean("coin_vip_active", false);
    }
}
