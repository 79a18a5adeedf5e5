package com.jalvanex.camera.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The app's client of Play billing for one-time products. No billing service is bound on this
 * host, so a query finds no product details and a purchase never completes (it stays unpaid).
 */
public class InappPurchaser {
    private final Activity activity;
    private ArrayList<String> skus = new ArrayList<String>();
    private boolean released;

    public InappPurchaser(Activity activity) {
        this.activity = activity;
    }

    public void setSkus(ArrayList<String> skus) {
        this.skus = skus == null ? new ArrayList<String>() : skus;
    }

    /** Reports, on the main thread, the details the billing service gave for the SKUs set. */
    public void querySkuDetails(final PurchaseQueryListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!released && listener != null) {
                    listener.onQueryFinished(new ArrayList<PurchaseItem>());
                }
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
    }

    public interface PurchaseQueryListener {
        void onQueryFinished(ArrayList<PurchaseItem> skuList);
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
