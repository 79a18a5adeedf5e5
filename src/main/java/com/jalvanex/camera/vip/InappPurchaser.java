package com.jalvanex.camera.vip;

import android.app.Activity;
import android.content.Intent;

import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.iab.BillingHelper;
import com.jalvanex.camera.iab.BillingResult;
import com.jalvanex.camera.iab.Inventory;
import com.jalvanex.camera.iab.SkuDetails;

import java.util.ArrayList;

/**
 * The app's client of Play billing for one-time products, over {@link BillingHelper}. Listeners are
 * called on the main thread; none is called once released.
 */
public class InappPurchaser {
    private static final String[] VIP_SKUS = {"com.jalvanex.camera.combo.normal", "com.jalvanex.camera.combo.sale"};
    private static final String FILTER_SKU = "com.jalvanex.camera.combo.filter";
    private static final String ADS_SKU = "com.jalvanex.camera.combo.ads";

    private final Activity activity;
    private ArrayList<String> skus = new ArrayList<String>();
    private boolean released;
    private BillingHelper helper;
    private PurchaseParams params;

    public InappPurchaser(Activity activity) {
        this.activity = activity;
    }

    public void setSkus(ArrayList<String> skus) {
        this.skus = skus == null ? new ArrayList<String>() : skus;
    }

    public void setPurchaseParams(PurchaseParams params) {
        this.params = params;
    }

    public void startSetup(final ConnectListener listener) {
        helper = new BillingHelper(activity, null);
        helper.startSetup(new BillingHelper.BillingSetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!released && listener != null) {
                    listener.onSetupFinished(result.isSuccess());
                }
            }
        });
    }

    /** Runs the inventory query, setting billing up first when that has not been done. */
    private void queryInventory(final boolean details, final BillingHelper.InventoryQueryListener listener) {
        if (helper != null) {
            helper.queryInventoryAsync(details, skus, listener);
            return;
        }
        startSetup(new ConnectListener() {
            @Override
            public void onSetupFinished(boolean success) {
                helper.queryInventoryAsync(details, skus, listener);
            }
        });
    }

    /** Reports the details the billing service gave for the SKUs set. */
    public void querySkuDetails(final PurchaseQueryListener listener) {
        queryInventory(true, new BillingHelper.InventoryQueryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
                ArrayList<PurchaseItem> items = new ArrayList<PurchaseItem>();
                for (String sku : skus) {
                    SkuDetails details = inv.getSkuDetails(sku);
                    if (details != null) {
                        items.add(new PurchaseItem(sku, details.getPrice()));
                    }
                }
                if (!released && listener != null) {
                    listener.onQueryFinished(items);
                }
            }
        });
    }

    /** Looks for owned VIP products, stores them in the settings and reports whether any is owned. */
    public void queryPurchases(boolean refresh, final PurchaseResultListener listener) {
        queryInventory(false, new BillingHelper.InventoryQueryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
                boolean vip = inv.hasPurchase(VIP_SKUS[0]) || inv.hasPurchase(VIP_SKUS[1]);
                boolean filter = inv.hasPurchase(FILTER_SKU);
                boolean ads = inv.hasPurchase(ADS_SKU);
                CameraSettings.savePurchases(vip, filter, ads);
                if (!released && listener != null) {
                    listener.onResult(result.isSuccess() && (vip || filter || ads));
                }
            }
        });
    }

    /** Buys the product of the purchase parameters; success only when billing reports it paid. */
    public void launchPurchase(final PurchaseResultListener listener) {
        final String sku = params == null ? null : params.getSku();
        if (helper == null || sku == null) {
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }
        helper.launchPurchaseFlow(sku, new BillingHelper.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, String sku) {
                if (result.isSuccess()) {
                    CameraSettings.savePurchases(sku.equals(VIP_SKUS[0]) || sku.equals(VIP_SKUS[1]),
                            sku.equals(FILTER_SKU), sku.equals(ADS_SKU));
                }
                if (!released && listener != null) {
                    listener.onResult(result.isSuccess());
                }
            }
        });
    }

    /** Buys one sku, setting billing up first; the callback hears the purchase data only when billing reports it paid. */
    public void launchPurchase(final String sku, final PurchaseItem.PurchaseCallback callback) {
        startSetup(new ConnectListener() {
            @Override
            public void onSetupFinished(boolean success) {
                helper.launchPurchaseFlow(sku, new BillingHelper.PurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(BillingResult result, String sku) {
                        if (released) {
                            return;
                        }
                        if (result.isSuccess()) {
                            callback.onPurchaseSucceeded(sku, helper.getPurchaseData(sku), null);
                        } else {
                            callback.onPurchaseFailed(sku, result.getMessage(), null);
                        }
                    }
                });
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public UserInfo getUserInfo() {
        return new UserInfo(activity.getPackageName());
    }

    public void release() {
        released = true;
        if (helper != null) {
            helper.dispose();
        }
    }

    public interface ConnectListener {
        void onSetupFinished(boolean success);
    }

    public interface PurchaseQueryListener {
        void onQueryFinished(ArrayList<PurchaseItem> skuList);
    }

    public interface PurchaseResultListener {
        void onResult(boolean success);
    }

    /** The account the purchases belong to. */
    public static class UserInfo {
        private final String userId;

        UserInfo(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
