/*
 * Wraps an InAppBillingService for set-up, inventory queries, purchases and purchase data.
 * startSetup must run first: it creates the service that every later call checks. Until then, or
 * after dispose clears it, calls give response 6 or null. Each call does its service work on the
 * calling thread and posts only the listener call, with a finished BillingResult, to the main
 * thread. The service holds the shared state, and an Inventory collects the results of one query.
 */
package com.jalvanex.camera.iab;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Talks to the store's billing service: set-up, then inventory queries. Listeners are called on the
 * main thread.
 */
public class BillingHelper {

    public interface BillingSetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryQueryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inv);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, String sku);
    }

    /**
     * Bound to the main looper, so every listener runs on the main thread, whatever thread called
     * the helper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InAppBillingService mService;

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final BillingSetupListener listener) {
        // A new service replaces any earlier one, and the later calls use this one.
        mService = new InAppBillingService();
        // Only subscription support is checked. Response 0 counts as success in
        // BillingResult.isSuccess, and any other answer becomes response 3.
        final BillingResult result = mService.isBillingSupported("subs") == InAppBillingService.RESULT_OK
                ? new BillingResult(0, "Setup successful.")
                : new BillingResult(3, "Billing service unavailable on device.");
        // The result is computed before posting, so the listener gets a value that is already
        // fixed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * With querySkuDetails, asks for the details of the owned skus and of moreSkus.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final InventoryQueryListener listener) {
        // Returned empty with response 6 when set-up has not run, so listeners always get a
        // non-null inventory.
        final Inventory inv = new Inventory();
        final BillingResult result;
        if (mService == null) {
            result = new BillingResult(6, "Billing helper is not set up.");
        } else {
            // The list is a copy of the owned skus, so adding moreSkus below never changes
            // inv.purchases.
            List<String> skus = new ArrayList<String>(mService.getPurchases());
            inv.purchases.addAll(skus);
            if (querySkuDetails) {
                // The detail request covers the owned skus plus moreSkus. A sku in both lists is
                // simply overwritten in skuMap under its own key.
                if (moreSkus != null) skus.addAll(moreSkus);
                // Each returned entry maps a sku to its price string. Skus the service leaves out
                // get no SkuDetails, so getSkuDetails returns null for them.
                for (Map.Entry<String, String> e : mService.getSkuDetails(skus).entrySet()) {
                    inv.skuMap.put(e.getKey(), new SkuDetails(e.getKey(), e.getValue()));
                }
            }
            // Reports success whenever the service exists. The queries above give no failure code
            // of their own.
            result = new BillingResult(0, "Inventory refresh successful.");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    /** Buys the sku; the result says whether it was paid. */
    public void launchPurchaseFlow(final String sku, final PurchaseFinishedListener listener) {
        // The service's buy code becomes the response, so only a buy result of 0 makes isSuccess
        // true.
        final BillingResult result = mService == null
                ? new BillingResult(6, "Billing helper is not set up.")
                : new BillingResult(mService.buy(sku), "Purchase finished.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, sku);
            }
        });
    }

    /** The purchase data of an owned sku, or null. */
    public String getPurchaseData(String sku) {
        // Null both before set-up and after dispose.
        return mService == null ? null : mService.getPurchaseData(sku);
    }

    public void dispose() {
        // After this call, queries and purchases answer with response 6 and getPurchaseData
        // returns null, until startSetup runs again.
        mService = null;
    }
}
