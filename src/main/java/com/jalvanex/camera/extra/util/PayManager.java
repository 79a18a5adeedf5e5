package com.jalvanex.camera.extra.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jalvanex.camera.R;
import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.vip.InappPurchaser;
import com.jalvanex.camera.vip.PurchaseItem;

import java.util.ArrayList;

/**
 * Buys store items through Play billing. The item's commodity id is its Play product; a purchase
 * only counts once billing reports it, so on a host without billing it stays unpaid.
 */
public class PayManager {
    private static final ArrayList<PayCallback> callbacks = new ArrayList<PayCallback>();
    private final Activity activity;
    private InappPurchaser purchaser;

    public PayManager(Activity activity) {
        this.activity = activity;
    }

    public static void addPayCallback(PayCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removePayCallback(PayCallback callback) {
        callbacks.remove(callback);
    }

    /** Asks billing for the item's product; without one the purchase cannot start. */
    public void pay(final ExtraItem item) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(activity);
        }
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(item.getCommodityId());
        purchaser.setSkus(skus);
        purchaser.querySkuDetails(new InappPurchaser.PurchaseQueryListener() {
            @Override
            public void onQueryFinished(ArrayList<PurchaseItem> skuList) {
                if (skuList == null || skuList.isEmpty()) {
                    Toast.makeText(activity, R.string.store_pay_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return purchaser != null && purchaser.onActivityResult(requestCode, resultCode, data);
    }

    public void release() {
        if (purchaser != null) {
            purchaser.release();
            purchaser = null;
        }
    }

    /** Fills in the price billing gives for the item's commodity. */
    public static void fetchRemoteInfo(final ExtraItem item, Activity activity, final RemoteInfoListener listener) {
        final InappPurchaser purchaser = new InappPurchaser(activity);
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(item.getCommodityId());
        purchaser.setSkus(skus);
        purchaser.querySkuDetails(new InappPurchaser.PurchaseQueryListener() {
            @Override
            public void onQueryFinished(ArrayList<PurchaseItem> skuList) {
                purchaser.release();
                if (skuList != null && !skuList.isEmpty() && listener != null) {
                    listener.onRemoteInfo(item.getCommodityId(), skuList.get(0).getPrice());
                }
            }
        });
    }

    /** Told about store payments. */
    public interface PayCallback {
    }
}
