package com.jalvanex.camera.vip.subscription;

import android.app.Activity;
import android.content.Intent;

import com.jalvanex.camera.iab.BillingHelper;
import com.jalvanex.camera.iab.BillingResult;

/**
 * Buys a VIP subscription from a screen: sets up billing, then launches the purchase of one sku;
 * once paid, the sku's period starts (SvipSyncHelper.applyPurchase).
 * Results come to the {@link Callback} on the main thread.
 */
public class SubscriptionHelper {

    /** Made for the screen that offers the purchase. */
    public abstract static class Callback {
        public Callback(Activity activity) {
        }

        public abstract void onSetupFinished(boolean success);

        public abstract void onPurchaseSuccess(String productId, boolean isSub);

        public abstract void onPurchaseFailed(String productId);
    }

    private final Activity activity;
    private final Callback callback;
    private BillingHelper billingHelper;

    /** entrance: where the purchase was offered, for the purchase statistics. */
    public SubscriptionHelper(Activity activity, Callback callback, int entrance) {
        this.activity = activity;
        this.callback = callback;
    }

    public void startSetup() {
        billingHelper = new BillingHelper(activity, null);
        billingHelper.startSetup(new BillingHelper.BillingSetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                callback.onSetupFinished(result.isSuccess());
            }
        });
    }

    public void purchase(String sku, final boolean isSub) {
        billingHelper.launchPurchaseFlow(sku, new BillingHelper.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, String sku) {
                if (result.isSuccess()) {
                    SvipSyncHelper.getInstance().applyPurchase(sku, null, null);
                    SubscriptionManager.setActiveSku(sku);
                    callback.onPurchaseSuccess(sku, isSub);
                } else {
                    callback.onPurchaseFailed(sku);
                }
            }
        });
    }

    /** True when the result belonged to this helper's purchase; billing answers it through the purchase listener instead. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }
}
