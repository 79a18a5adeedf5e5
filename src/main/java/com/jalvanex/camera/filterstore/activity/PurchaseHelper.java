/*
 * Wraps InappPurchaser for filter products in two ways. An instance launches a purchase for a
 * filter's product id, and on success it uploads the purchase, records the product id locally and
 * logs an event with the order id. The static purchaseFilter instead uses a temporary purchaser to
 * look up one product's price and reports the product id and trimmed price to a listener. The
 * owning activity must pass its results to onActivityResult so the instance purchaser can complete
 * the flow.
 */
package com.jalvanex.camera.filterstore.activity;

import android.app.Activity;
import android.content.Intent;

import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.extra.util.PurchaseRecordManager;
import com.jalvanex.camera.extra.util.RemoteInfoListener;
import com.jalvanex.camera.filterstore.bean.FilterContentInfo;
import com.jalvanex.camera.store.module.StoreNetUtil;
import com.jalvanex.camera.vip.InappPurchaser;
import com.jalvanex.camera.vip.PurchaseItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class PurchaseHelper {

    private Activity activity;
    private InappPurchaser purchaser = null;
    private boolean initialized;

    private static ArrayList<PurchaseListener> listeners;

    private String[] skus = null;

    public PurchaseHelper(Activity activity) {
        this.activity = activity;
        purchaser = new InappPurchaser(activity);
        initialized = false;
    }

    public void onSelectFilter(FilterContentInfo filterInfo) {
        // The result arrives in purchaseCallback, and only after the activity forwards
        // onActivityResult.
        purchaser.launchPurchase(filterInfo.getProductId(), purchaseCallback);
    }

    public static void purchaseFilter(FilterContentInfo filterInfo, final Activity activity, final RemoteInfoListener listener) {

        // A null filter returns without any query, and the listener is never called.
        if (filterInfo == null) {
            return;
        }

        ArrayList<String> skus = new ArrayList<String>();
        skus.add(filterInfo.getProductId());
        final InappPurchaser purchaser = new InappPurchaser(activity);
        purchaser.setSkus(skus);
        purchaser.querySkuDetails(new InappPurchaser.PurchaseQueryListener() {
            @Override
            public void onQueryFinished(final ArrayList<PurchaseItem> skuList) {
                try {

                    // Any result other than exactly one item is dropped without calling the
                    // listener.
                    if (skuList == null || skuList.size() != 1) {
                        return;
                    }
                    final PurchaseItem item = skuList.get(0);
                    if (item != null) {
                        final String priceString = item.getPrice().trim();
                        if (listener != null) {
                            listener.onRemoteInfo(item.getProductId(), priceString);
                        }
                    }
                } catch (Throwable e) {
                    // query failures are ignored
                } finally {
                    // This runs on every path through the callback, including the early return and
                    // any exception, so the temporary purchaser is released once it answers.
                    purchaser.release();
                }
            }

        });

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (purchaser != null) {
            purchaser.onActivityResult(requestCode, resultCode, data);
        }
    }


    PurchaseItem.PurchaseCallback purchaseCallback = new PurchaseItem.PurchaseCallback() {

        @Override
        public void onPurchaseSucceeded(final String productId, final String purchaseData, final String purchaseSignature) {
            try {
                // The steps run in order inside one try, so a failure partway leaves the earlier
                // steps done; for example, if purchaseData is not valid JSON, the upload and local
                // record have already happened but no event is logged.
                final String user = purchaser.getUserInfo().getUserId();
                StoreNetUtil.getInstance().uploadPurchase(user, purchaseData, activity);

                PurchaseRecordManager.getInstance().addPurchased(productId);

                //打点统计
                JSONObject p = new JSONObject(purchaseData);
                String orderId = null;
                if (p != null) {
                    // optString returns an empty string when there is no orderId key.
                    orderId = p.optString("orderId");
                }
                BgDataUploader.uploadScanEvent(productId, 1, 12, "", user, orderId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPurchaseFailed(String skuId, String errorMessage, String customData) {
        }

    };

    /**
     * The list is static, so it is shared by every instance and created on the first add;
     * duplicates are allowed, and remove drops one occurrence.
     */
    public static void addListener(PurchaseListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<PurchaseListener>();
        }
        listeners.add(listener);
    }

    public static void removeListener(PurchaseListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }


    public static interface PurchaseListener {

    }

}
